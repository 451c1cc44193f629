package com.valrono.spinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs AndroidLauncher on Robolectric through the Device and turns each line of
 * standard input into what a person does: swipe, tap X Y, wait S, pause, resume, restart, quit.
 * After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // session runs through JUnitCore so that it gets the Robolectric environment the Device
        // runs in.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when the session passes.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device device = new Device(System.out::println);
        device.screen().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A blank line gives the single word "", which is skipped without printing the screen.
            String[] word = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (word[0]) {
                case "swipe": device.swipe(); break;
                // A tap or wait missing its numbers throws, and that ends the session as a
                // failure.
                case "tap": device.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
                case "wait": device.waitSeconds(Float.parseFloat(word[1])); break;
                case "pause": device.pause(); break;
                case "resume": device.resume(); break;
                case "restart": device.restart(); break;
                // quit or the end of input ends the session.
                case "quit": return;
                case "": continue;
                // Unknown commands skip the screen print.
                default: System.out.println("unknown: " + line); continue;
            }
            device.screen().forEach(System.out::println);
        }
    }
}
