package app.image.transcode;

import h1.h_2;

import j1.v_2;

import app.image.transcode.e_2;

public class UnitTranscoder<Z> implements e_2<Z, Z> {
    public static final UnitTranscoder<?> UNIT_TRANSCODER = new UnitTranscoder<>();

    /**
     * One shared instance serves every type; the unchecked cast holds because the input is
     * returned unchanged.
     */
    public static <Z> e_2<Z, Z> get() {
        return (e_2<Z, Z>) UNIT_TRANSCODER;
    }

    @Override
    public v_2<Z> a(v_2<Z> toTranscode, h_2 options) {
        return toTranscode;
    }
}
