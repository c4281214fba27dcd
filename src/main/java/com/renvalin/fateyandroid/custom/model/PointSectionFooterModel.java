/*
 * Has no fields or behaviour; only its type tells it apart from other models.
 */
package com.renvalin.fateyandroid.custom.model;

public class PointSectionFooterModel {
    public PointSectionFooterModel() {
    }
}
