// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream.iocore;

import com.bugull.okstream.pojo.SerialData;

import java.nio.ByteBuffer;
import java.util.List;

public interface IParser {
    /** Cuts the frames out of the bytes read so far; the buffer is in write mode before and after. */
    List<SerialData> parse(ByteBuffer buffer);
}
