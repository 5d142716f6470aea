// Stand-in for the Adobe Pass AccessEnabler SDK (com.adobe.adobepass.accessenabler, not served):
// only what the project's callers use.
package com.adobe.adobepass.accessenabler.api;

/**
 * What the AccessEnabler reports to. The project's one delegate (the stream SDK's auth manager)
 * implements no callback, so this stand-in declares none.
 */
public interface IAccessEnablerDelegate {
}
