package com.renvalin.fateyandroid.data.network.model;

/**
 * Answer of GET auth (token check). No field of it is read; the result is the meta code.
 */
public class CheckAuthenticationData extends ResponseData {
}
