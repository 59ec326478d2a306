// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream;

import com.bugull.okstream.iocore.IParser;

public class Options {
    public boolean debug;
    /** Milliseconds between two reads of the line. */
    public long readInterval;
    /** Milliseconds to wait after each write. */
    public long writeDelay;
    public IParser parser;

    public static class OptionsBuilder {
        private final Options options = new Options();

        public OptionsBuilder isDebug(boolean debug) {
            options.debug = debug;
            return this;
        }

        public OptionsBuilder readInterval(long readInterval) {
            options.readInterval = readInterval;
            return this;
        }

        public OptionsBuilder writeDelay(long writeDelay) {
            options.writeDelay = writeDelay;
            return this;
        }

        public OptionsBuilder parser(IParser parser) {
            options.parser = parser;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
