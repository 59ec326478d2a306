// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream.delivery;

import com.bugull.okstream.pojo.SerialData;

public interface IActionReceiver {
    void onReceive(SerialData serialData);
}
