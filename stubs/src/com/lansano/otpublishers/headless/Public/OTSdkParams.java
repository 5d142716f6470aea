// Stand-in for the consent SDK's optional start parameters (com.lansano.otpublishers, an outside
// SDK that no registry serves); the callers pass none.
package com.lansano.otpublishers.headless.Public;

public class OTSdkParams {
}
