// Share stand-in for the Umeng social SDK's UMediaObject (not served): what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
