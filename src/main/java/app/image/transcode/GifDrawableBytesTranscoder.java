package app.image.transcode;

import d2.a_2;

import h1.h_2;

import j1.v_2;

import r1.b_2;

import u1.c_2;

import app.image.transcode.e_2;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements e_2<c_2, byte[]> {
    @Override
    public v_2<byte[]> a(v_2<c_2> rawResource, h_2 options) {
        // Options are ignored; the output holds the bytes of the buffer that c() returns.
        ByteBuffer byteBuffer = rawResource.get().c();
        return new b_2(a_2.d(byteBuffer));
    }
}
