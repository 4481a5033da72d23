package io.agora.propeller.headset;

/**
 * Stand-in for the Agora sample's headset listener: told when a wired or Bluetooth headset comes or goes.
 */
public interface IHeadsetPlugListener {
    void notifyHeadsetPlugged(boolean plugged, Object... extraData);
}
