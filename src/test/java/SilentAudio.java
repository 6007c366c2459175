/*
 * Java Sound gets a mixer from this provider whose only output line takes writes and throws the
 * data away, sleeping as long as playback would take. Every mixer and line is a dynamic proxy
 * built by device, which dispatches on the method name. Each proxy keeps its own format and open
 * flag, and getLine builds a new line on every call.
 */
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's audio device, for the test of sound on machines without an audio
 * line: a mixer with one output line that takes the sound and drops it, at the pace a line would
 * play it. It offers itself only while the property silent.audio is set.
 */
public class SilentAudio extends MixerProvider {
  /**
   * An anonymous subclass, because the Mixer.Info constructor is protected.
   */
  static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "drops the sound", "1") {};

  @Override
  public Mixer.Info[] getMixerInfo() {
    // The property is read on every call, so it only needs to be set before audio is first looked
    // up.
    return System.getProperty("silent.audio") == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
  }

  @Override
  public Mixer getMixer(Mixer.Info info) {
    // The info asked for is ignored, and each call builds a new mixer.
    return (Mixer) device(Mixer.class);
  }

  private static Object device(Class<?> type) {
    // One-element arrays let the handler lambda change this proxy's state. The default of 44100
    // Hz, 16-bit stereo gives 4-byte frames, or 176400 bytes a second.
    AudioFormat[] format = {new AudioFormat(44100, 16, 2, true, false)};
    boolean[] open = {false};
    return Proxy.newProxyInstance(SilentAudio.class.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getMixerInfo": return INFO;
            case "getSourceLineInfo": return new Line.Info[] {new DataLine.Info(SourceDataLine.class, format[0])};
            case "getTargetLineInfo": case "getSourceLines": case "getTargetLines": return new Line[0];
            case "getLineInfo": return new DataLine.Info(type, format[0]);
            case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
            case "getLine": return device(SourceDataLine.class);
            case "getControls": return new Control[0];
            case "getControl": throw new IllegalArgumentException("no controls");
            case "getFormat": return format[0];
            case "isOpen": case "isRunning": case "isActive": return open[0];
            // A tenth of a second, which is 44100 * 4 / 10 = 17640 bytes at the default format.
            // Because available reports the whole buffer as free, a writer is never held back.
            case "getBufferSize": case "available": return (int) format[0].getFrameRate() * format[0].getFrameSize() / 10;
            case "getLevel": return -1f;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "silent " + type.getSimpleName();
            case "open":
              // An open() call with no arguments keeps the current format.
              if (args != null && args[0] instanceof AudioFormat) format[0] = (AudioFormat) args[0];
              open[0] = true;
              return null;
            case "close": open[0] = false; return null;
            case "write":
              int length = (Integer) args[2];
              // Sleeps for the playing time, so 17640 bytes at 176400 bytes a second gives 100 ms.
              // Integer division makes a write under 177 bytes sleep 0 ms.
              Thread.sleep(1000L * length / (long) (format[0].getFrameRate() * format[0].getFrameSize()));
              return length;
            default:
              // Boolean, int and long results get zero values so callers can unbox them. Every
              // other type, void included, gets null.
              Class<?> r = method.getReturnType();
              if (r == boolean.class) return false;
              if (r == int.class) return 0;
              return r == long.class ? (Object) 0L : null;
          }
        });
  }
}
