package com.renvalin.fateyandroid.data.network.model;

/**
 * Answer of GET openid. No field of it is read; the result is the meta code.
 */
public class OpenIdRequestUrlData extends ResponseData {
}
