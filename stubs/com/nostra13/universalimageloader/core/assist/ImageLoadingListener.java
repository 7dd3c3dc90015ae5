// Working replacement for Universal Image Loader 1.8's core.assist.ImageLoadingListener, which the
// served 1.9.5 moved to core.listener: the same listener under its old name.
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
