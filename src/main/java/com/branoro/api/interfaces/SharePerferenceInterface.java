package com.branoro.api.interfaces;

import com.example.mideaoem.api.handler.SharePerferenceHandle;

/**
 * BusinessApi's name for the capability store.
 */
public interface SharePerferenceInterface extends SharePerferenceHandle {
}
