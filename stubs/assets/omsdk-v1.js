// Stand-in for the Open Measurement SDK's service script (omsdk-v1.js), which the app ships in its
// assets and which can't be had here; the SDK stand-in only needs the file to exist.
