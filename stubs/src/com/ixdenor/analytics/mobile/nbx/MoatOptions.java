// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): start options; the callers set none.
package com.ixdenor.analytics.mobile.nbx;

public class MoatOptions {
}
