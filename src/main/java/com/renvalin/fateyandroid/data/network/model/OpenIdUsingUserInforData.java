/*
 * Adds no fields or methods; it only names a separate ResponseData subtype.
 */
package com.renvalin.fateyandroid.data.network.model;

public class OpenIdUsingUserInforData extends ResponseData {
}
