/*
 * Passes PCM audio through unchanged or, while muting is enabled, replaces each queued chunk with
 * the same number of zero bytes. In both modes the whole input is consumed and written to a new
 * output buffer from the base class, and the output format equals the input format.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** An {@link AudioProcessor} which is capable of muting a sample buffer. */
public class MutingAudioProcessor extends BaseAudioProcessor {

  private boolean enabled = false;
  /**
   * Grows only, never shrinks, and is never written after allocation, so any prefix of it is
   * silence of the requested length.
   */
  private byte[] silenceBuffer = new byte[0];

  /** Enables or disables muting. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int remaining = inputBuffer.remaining();
    if (remaining == 0) {
      return;
    }
    if (enabled) {
      ((Buffer) inputBuffer).position(inputBuffer.position() + remaining);
      ensureSilentBuffer(remaining);
      ((Buffer) replaceOutputBuffer(remaining).put(silenceBuffer, 0, remaining)).flip();
    } else {
      ((Buffer) replaceOutputBuffer(remaining).put(inputBuffer)).flip();
    }
  }

  private void ensureSilentBuffer(int size) {
    if (silenceBuffer.length < size) {
      silenceBuffer = new byte[size];
    }
  }

  @Override
  protected AudioFormat onConfigure(AudioFormat inputAudioFormat) {
    return inputAudioFormat;
  }
}
