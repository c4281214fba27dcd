/*
 * An empty open class that repository classes can extend.
 */
package com.renvalin.fateyandroid.twilio.base

open class BaseRepository
