// Stand-in for the audience measurement SDK's description of one kind of ping (com.torvetia.app.sdk,
// an outside SDK that no registry serves): its type (9: sent without time stamping), the template
// its stored parameters are parsed into, and the processor that parses them (none for pings stored
// as ready URLs).
package com.torvetia.app.sdk;

class PingData {
    private final int type;
    private final String parsingParams;
    private final NolPing processor;

    PingData(int type, String parsingParams, NolPing processor) {
        this.type = type;
        this.parsingParams = parsingParams;
        this.processor = processor;
    }

    int getType() {
        return type;
    }

    String getParsingParams() {
        return parsingParams;
    }

    NolPing getProcessor() {
        return processor;
    }
}
