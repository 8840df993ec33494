/*
 * Stand-in sound device, not part of the MIDlet: it is built with the tests and put on the
 * classpath of the tests and of exec:exec, never into the MIDlet jar. MicroEmulator plays MIDI
 * through Java Sound's software synthesizer, which needs an audio output line; a machine without
 * a sound device has none, so every Manager.createPlayer would fail. This provider, registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, offers one mixer whose
 * SourceDataLine takes the PCM the synthesizer writes and discards it, blocking in write for as
 * long as the bytes would take to play. Only the members the synthesizer calls do anything; the
 * rest of the Mixer and SourceDataLine interfaces answer with empty values. On a machine with a
 * sound device it is simply left off the classpath.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs", "Discards the sound it is given", "1") {
    };

    static final Mixer MIXER = (Mixer) proxy(Mixer.class, new Silent());

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }

    static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class[] {type}, handler);
    }

    /** The mixer: any number of source data lines of any format. */
    static class Silent implements InvocationHandler {
        public Object invoke(Object self, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("isLineSupported")) {
                return ((Line.Info) args[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
            } else if (name.equals("getLine")) {
                return proxy(SourceDataLine.class, new SilentLine((Line.Info) args[0]));
            } else if (name.equals("getMaxLines")) {
                return AudioSystem.NOT_SPECIFIED;
            } else if (name.equals("getMixerInfo")) {
                return INFO;
            }
            return fallback(self, method, args);
        }
    }

    /** One output line: it keeps the format and the open and running flags, and paces write. */
    static class SilentLine implements InvocationHandler {
        final Line.Info info;
        AudioFormat format;
        int bufferSize;
        boolean open;
        boolean running;
        long due;

        SilentLine(Line.Info info) {
            this.info = info;
        }

        public synchronized Object invoke(Object self, Method method, Object[] args) throws InterruptedException {
            String name = method.getName();
            if (name.equals("open")) {
                format = (AudioFormat) args[0];
                bufferSize = (Integer) args[1];
                open = true;
            } else if (name.equals("start")) {
                running = true;
            } else if (name.equals("stop")) {
                running = false;
            } else if (name.equals("close")) {
                open = false;
                running = false;
            } else if (name.equals("isOpen")) {
                return open;
            } else if (name.equals("isActive") || name.equals("isRunning")) {
                return running;
            } else if (name.equals("getFormat")) {
                return format;
            } else if (name.equals("getBufferSize") || name.equals("available")) {
                return bufferSize;
            } else if (name.equals("getLineInfo")) {
                return info;
            } else if (name.equals("write")) {
                int length = (Integer) args[2];
                // The bytes "play" from the end of the previous write, or from now after a pause.
                long now = System.nanoTime();
                due = Math.max(due, now) + (long) (1e9 * length / (format.getFrameRate() * format.getFrameSize()));
                long wait = due - now;
                wait(wait / 1000000, (int) (wait % 1000000));
                return length;
            } else {
                return fallback(self, method, args);
            }
            return null;
        }
    }

    /** Object's own methods, and an empty value for every other member. */
    static Object fallback(Object self, Method method, Object[] args) {
        String name = method.getName();
        Class type = method.getReturnType();
        if (name.equals("equals")) {
            return self == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(self);
        } else if (name.equals("toString")) {
            return "silent " + method.getDeclaringClass().getSimpleName();
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type.isArray()) {
            return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
        }
        return null;
    }
}
