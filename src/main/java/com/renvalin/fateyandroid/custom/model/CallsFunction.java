package com.renvalin.fateyandroid.custom.model;

import com.renvalin.fateyandroid.data.network.model.ResponseData;

/**
 * Answer of GET calls/function. No field of it is read; the result is the meta code.
 */
public class CallsFunction extends ResponseData {
}
