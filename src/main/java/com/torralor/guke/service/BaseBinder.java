/*
 * Abstract Binder subclass that adds no members of its own.
 */
package com.torralor.guke.service;

import android.os.Binder;

public abstract class BaseBinder extends Binder {
}
