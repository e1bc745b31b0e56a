package com.a.a.a.a;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Stand-in for the FFT library class com.a.a.a.a.a_2. a(float[]) takes n real samples forward;
 * f() and e() give the n bins' amplitudes and phases (bin k is k * sampleRate / n Hz, bin n - k
 * its mirror); a(phases, amplitudes, out) turns bins back into n real samples. The transform
 * itself is JTransforms' FloatFFT_1D.
 */
public class a_2 {

	private final int n;
	private final FloatFFT_1D fft;
	private final float[] amplitudes;
	private final float[] phases;

	public a_2(int n, int sampleRate) {
		this.n = n;
		fft = new FloatFFT_1D(n);
		amplitudes = new float[n];
		phases = new float[n];
	}

	public void a(float[] samples) {
		float[] c = new float[2 * n];
		for (int k = 0; k < n; k++)
			c[2 * k] = samples[k];
		fft.complexForward(c);
		for (int k = 0; k < n; k++) {
			amplitudes[k] = (float) Math.hypot(c[2 * k], c[2 * k + 1]);
			phases[k] = (float) Math.atan2(c[2 * k + 1], c[2 * k]);
		}
	}

	public float[] f() {
		return amplitudes;
	}

	public float[] e() {
		return phases;
	}

	public void a(float[] phs, float[] amps, float[] out) {
		float[] c = new float[2 * n];
		for (int k = 0; k < n; k++) {
			c[2 * k] = (float) (amps[k] * Math.cos(phs[k]));
			c[2 * k + 1] = (float) (amps[k] * Math.sin(phs[k]));
		}
		fft.complexInverse(c, true);
		for (int k = 0; k < n; k++)
			out[k] = c[2 * k];
	}
}
