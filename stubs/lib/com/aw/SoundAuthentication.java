/*
 * Stand-in for the voice-configuration encoder library, which can't be had (only the member the
 * SDK calls). It encodes a string as 16 kHz, 16-bit mono PCM by plain multi-tone keying: a start
 * tone, then each UTF-8 byte as two 4-bit symbols, symbol n a sine of 1000 + 300 * n Hz, 40 ms
 * each. It is not the original device protocol.
 */
package com.aw;

import java.nio.charset.Charset;

public class SoundAuthentication {

    static final int SAMPLE_RATE = 16000;

    static final int SYMBOL_SAMPLES = SAMPLE_RATE / 25;

    static final int START_HZ = 6000;

    static final int BASE_HZ = 1000;

    static final int STEP_HZ = 300;

    public short[] nativeEncodeStrToPcm(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        short[] pcm = new short[(1 + bytes.length * 2) * SYMBOL_SAMPLES];
        int offset = tone(pcm, 0, START_HZ);
        for (byte b : bytes) {
            offset = tone(pcm, offset, BASE_HZ + STEP_HZ * ((b >> 4) & 0x0F));
            offset = tone(pcm, offset, BASE_HZ + STEP_HZ * (b & 0x0F));
        }
        return pcm;
    }

    private static int tone(short[] pcm, int offset, int hz) {
        for (int i = 0; i < SYMBOL_SAMPLES; i++) {
            pcm[offset + i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 16000);
        }
        return offset + SYMBOL_SAMPLES;
    }
}
