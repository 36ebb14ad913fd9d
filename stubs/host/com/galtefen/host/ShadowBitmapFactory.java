/*
 * A stand-in for the part of the platform bitmap decoder that Robolectric's default graphics leaves
 * out: a Robolectric shadow of android.graphics.BitmapFactory that keeps every method of
 * Robolectric's ShadowBitmapFactory but decodes byte arrays through its stream path, which also
 * fills outMimeType (the byte-array path leaves it null). Registered in
 * src/test/resources/robolectric.properties.
 */
package com.galtefen.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;

@Implements(BitmapFactory.class)
public class ShadowBitmapFactory extends org.robolectric.shadows.ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        return BitmapFactory.decodeStream(new ByteArrayInputStream(data, offset, length), null, opts);
    }
}
