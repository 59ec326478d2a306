// Stand-in for the serial library com.bugull.okserial, which no registry serves: only what the app calls.
// The port itself is jSerialComm's; a reader thread hands what it reads to the options' parser and every
// frame that the parser returns to each registered receiver.
package com.bugull.okserial;

import android.util.Log;

import com.bugull.okstream.ByteUtil;
import com.bugull.okstream.Options;
import com.bugull.okstream.delivery.IActionReceiver;
import com.bugull.okstream.iocore.ISendable;
import com.bugull.okstream.pojo.SerialData;
import com.fazecast.jSerialComm.SerialPort;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerialConnectionManager {
    private static final String TAG = "okserial";

    private final Options options;
    private final SerialPort port;
    private final List<IActionReceiver> receivers = new CopyOnWriteArrayList<>();
    private Thread reader;

    public SerialConnectionManager(Options options, String path, int baudRate) {
        this.options = options;
        port = SerialPort.getCommPort(path);
        port.setBaudRate(baudRate);
    }

    public void open() {
        if (!port.openPort()) {
            Log.e(TAG, "cannot open " + port.getSystemPortPath());
            return;
        }
        reader = new Thread(this::read, TAG);
        reader.start();
    }

    public void close() {
        if (reader != null) {
            reader.interrupt();
        }
        port.closePort();
    }

    public synchronized void send(ISendable sendable) {
        byte[] data = sendable.parse();
        if (!port.isOpen()) {
            return;
        }
        port.writeBytes(data, data.length);
        debug("send", data);
        try {
            Thread.sleep(options.writeDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void registerReceiver(IActionReceiver receiver) {
        receivers.add(receiver);
    }

    public void unRegisterReceiver(IActionReceiver receiver) {
        receivers.remove(receiver);
    }

    private void read() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        byte[] bytes = new byte[buffer.capacity()];
        while (port.isOpen()) {
            int available = Math.min(port.bytesAvailable(), buffer.remaining());
            int count = available > 0 ? port.readBytes(bytes, available) : 0;
            if (count > 0) {
                buffer.put(bytes, 0, count);
                debug("read", Arrays.copyOf(bytes, count));
                List<SerialData> frames = options.parser.parse(buffer);
                for (SerialData frame : frames == null ? List.<SerialData>of() : frames) {
                    for (IActionReceiver receiver : receivers) {
                        receiver.onReceive(frame);
                    }
                }
            }
            try {
                Thread.sleep(options.readInterval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void debug(String what, byte[] data) {
        if (options.debug) {
            Log.d(TAG, what + " " + ByteUtil.toHexString(data));
        }
    }
}
