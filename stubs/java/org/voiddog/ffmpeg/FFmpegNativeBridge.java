// Stand-in for the native FFmpeg bridge (org.voiddog.ffmpeg), not served: runs the machine's ffmpeg program instead.
package org.voiddog.ffmpeg;

import java.io.File;
import java.io.IOException;

public class FFmpegNativeBridge {

    /** argv[0] is the program name, as for ffmpeg's main; returns ffmpeg's exit code, 0 on success. */
    public static synchronized int runCommand(String[] argv) {
        String[] command = argv.clone();
        command[0] = "ffmpeg";
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(new File("/dev/null"))
                    .start();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
