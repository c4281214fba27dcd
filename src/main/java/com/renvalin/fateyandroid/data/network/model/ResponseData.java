/*
 * Empty base class that the response models here extend. It adds no fields and no behavior.
 */
package com.renvalin.fateyandroid.data.network.model;

public class ResponseData {

    public ResponseData() {
        super();
    }
}
