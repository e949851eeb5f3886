package org.dalsanex.lib;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collects the lines that the engine stand-in prints through System.out during a test. */
public class EngineOutput extends ExternalResource {
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(captured, true) {
            @Override
            public void println(String line) {
                super.println(line);
                original.println(line);
            }
        });
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** Every line printed so far. */
    public List<String> lines() {
        return new ArrayList<String>(Arrays.asList(captured.toString().split("\n")));
    }

    /** The lines that begin with the given native method's name. */
    public List<String> calls(String nativeMethod) {
        List<String> calls = new ArrayList<String>();
        for (String line : lines()) {
            if (line.startsWith(nativeMethod + "(")) {
                calls.add(line);
            }
        }
        return calls;
    }
}
