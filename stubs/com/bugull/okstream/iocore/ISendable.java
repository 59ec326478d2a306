// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream.iocore;

public interface ISendable {
    /** The bytes to write to the line. */
    byte[] parse();
}
