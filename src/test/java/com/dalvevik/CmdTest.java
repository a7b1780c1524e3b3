/*
 * Checks that Cmd.execute runs a shell command, passes each output line to the callback in order,
 * and returns every line joined with newline endings.
 */
package com.dalvevik;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CmdTest {
    @Test
    public void executeReturnsStdoutAndStderrLinesInOrder() throws Exception {
        final List<String> lines = new ArrayList<>();
        String result = Cmd.execute(new String[]{"sh", "-c", "echo a; echo b >&2"}, "GBK", new Cmd.Callback() {
            @Override
            public void onCallback(String Line) {
                lines.add(Line);
            }
        });

        // The stderr echo runs second, so "b" must come after "a" in both results.
        assertEquals("a\nb\n", result);
        assertEquals(Arrays.asList("a", "b"), lines);
    }
}
