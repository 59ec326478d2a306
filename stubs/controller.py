#!/usr/bin/env python3
"""Stand-in for the motor controller, Modbus RTU slave 0x01, at the other end of the app's serial line.

It makes a pseudo-terminal, links it at the path it is given (default /dev/ttyUSB8) and answers each request
to slave 0x01 as the controller does: 0x06 (write one register) is echoed whole, 0x10 (write registers) is
answered with its first six bytes and their CRC. It prints each frame it gets and sends."""
import os
import pty
import signal
import sys
import tty


def crc(data):
    """CRC-16/Modbus, low byte first."""
    value = 0xFFFF
    for byte in data:
        value ^= byte
        for _ in range(8):
            value = (value >> 1) ^ 0xA001 if value & 1 else value >> 1
    return bytes([value & 0xFF, value >> 8])


def main(path):
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(os.ttyname(slave), path)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("controller on", path, flush=True)
    data = b""
    try:
        while True:
            data += os.read(master, 256)
            while len(data) >= 8:
                if data[0] != 0x01:
                    data = data[1:]
                    continue
                size = 9 + data[6] if data[1] == 0x10 else 8
                if len(data) < size:
                    break
                frame, data = data[:size], data[size:]
                print("got", frame.hex(" ").upper(), flush=True)
                if crc(frame[:-2]) != frame[-2:]:
                    continue
                reply = frame if frame[1] == 0x06 else frame[:6] + crc(frame[:6])
                os.write(master, reply)
                print("sent", reply.hex(" ").upper(), flush=True)
    finally:
        os.remove(path)


if __name__ == "__main__":
    main(sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB8")
