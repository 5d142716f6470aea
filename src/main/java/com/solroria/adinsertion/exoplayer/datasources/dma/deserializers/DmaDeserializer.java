/*
 * Builds a Dma from a JSON object of location fields, reading each key on its own so that a
 * missing or malformed value leaves only that field unset. Plain string, boolean and timezone
 * fields are set only when the key is present and not JSON null. Numeric, decimal and
 * plus-separated list fields are parsed inside try blocks whose failures are logged through Timber
 * and skipped. The two private helpers turn plus-separated strings such as "501+502" into lists of
 * strings or integers.
 */
package com.solroria.adinsertion.exoplayer.datasources.dma.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solroria.adinsertion.exoplayer.datasources.dma.Dma;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DmaDeserializer implements JsonDeserializer<Dma> {


    @Override
    public Dma deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        final Dma dma = new Dma();
        // getAsJsonObject throws if the element is not a JSON object, so that case fails the whole
        // deserialization rather than one field.
        final JsonObject dmaJson = jsonElement.getAsJsonObject();


        //Deserialize Continent
        final JsonElement continent = dmaJson.get("continent");
        if (continent != null && !continent.isJsonNull()) {
            dma.setContinent(continent.getAsString());
        }

        //Deserialize Country Code
        final JsonElement countryCode = dmaJson.get("country_code");
        if (countryCode != null && !countryCode.isJsonNull()) {
            dma.setCountryCode(countryCode.getAsString());
        }

        //Deserialize Region Code
        final JsonElement regionCode = dmaJson.get("region_code");
        if (regionCode != null && !regionCode.isJsonNull()) {
            dma.setRegionCode(regionCode.getAsString());
        }

        //Deserialize City
        final JsonElement city = dmaJson.get("city");
        if (city != null && !city.isJsonNull()) {
            dma.setCity(city.getAsString());
        }

        //Deserialize DMA
        final JsonElement dmaElement = dmaJson.get("dma");
        // A missing or null "dma" becomes the empty string, which the next check treats as nothing
        // to set.
        final String dmaString = dmaElement != null && !dmaElement.isJsonNull() ? dmaElement.getAsString() : "";
        if (!dmaString.isEmpty()) {
            try {
                // For example "501+502" yields [501, 502]. A non-numeric part makes parseInt
                // throw, and the catch logs it, so the Dma gets no dma list at all.
                dma.setDma(splitOnPlusToInteger(dmaString));
            } catch (Exception e) {
                Timber.e(e, "Error deserializing dma");
            }
        }

        //Deserialize MSA
        try {
            // A missing "msa" key makes get return null, so this call throws and the catch below
            // logs it with msa left unset. An empty string is skipped without an error.
            final String msaString = dmaJson.get("msa").getAsString();
            if (!msaString.isEmpty()) {
                dma.setMsa(Integer.parseInt(msaString));
            }

        } catch (Exception e) {
            Timber.e(e, "Error Deserializing msa");
        }

        //Deserialize PMSA
        final JsonElement pmsa = dmaJson.get("pmsa");
        if (pmsa != null && !pmsa.isJsonNull()) {
            dma.setPmsa(pmsa.getAsString());
        }

        //Deserialize Area Code
        try {
            // Area codes stay strings, so "212+646" becomes ["212", "646"]. A missing key throws
            // and is logged.
            dma.setAreaCode(splitOnPlusToString(dmaJson.get("areacode").getAsString()));
        } catch (Exception e) {
            Timber.e(e, "Error parsing areaCodeString");
        }

        //Deserialize Latitude
        try {
            // Gson parses the value's text as a BigDecimal, so the digits are not rounded through
            // a double.
            dma.setLat(dmaJson.get("lat").getAsBigDecimal());
        } catch (Exception e) {
            Timber.e(e, "Error deserializng lat");
        }

        //Deserialize Longitude
        try {
            dma.setLng(dmaJson.get("long").getAsBigDecimal());
        } catch (Exception e) {
            Timber.e(e, "Error deserializng long");
        }

        //Deserialize Country
        try {
            final JsonElement country = dmaJson.get("country");
            // Only a missing key is skipped here. A JSON null makes getAsString throw, which the
            // catch logs.
            if (country != null) {
                dma.setCountry(splitOnPlusToString(country.getAsString()));
            }
        } catch (Exception e) {
            Timber.e(e, "Error deserializing country");
        }

        //Deserialize Timezone
        final JsonElement timezone = dmaJson.get("timezone");
        if (timezone != null && !timezone.isJsonNull()) {
            dma.setTimezone(timezone.getAsString());
        }

        //Deserialize Zip
        try {
            dma.setZip(splitOnPlusToString(dmaJson.get("zip").getAsString()));
        } catch (Exception e) {
            Timber.e(e, "Error deserializing zip");
        }

        //Deserialize Military
        final JsonElement military = dmaJson.get("military");
        if (military != null && !military.isJsonNull()) {
            // Unlike the try-wrapped fields, a value that Gson cannot read as a boolean, such as
            // an object, throws out of deserialize.
            dma.setMilitary(military.getAsBoolean());
        }

        //Deserialize XFFIP
        final JsonElement xffip = dmaJson.get("xffip");
        if (xffip != null && !xffip.isJsonNull()) {
            dma.setXffip(xffip.getAsString());
        }

        //Deserialize FIPS
        final JsonElement fips = dmaJson.get("fips");
        if (fips != null && !fips.isJsonNull()) {
            dma.setFips(fips.getAsString());
        }

        return dma;
    }

    /**
     * Splits a String Value by + Symbol and Transforms values to List
     */
    private List<String> splitOnPlusToString(String value) {
        // An empty input gives an empty list, so an empty "areacode", "country" or "zip" still
        // sets the field, to an empty list.
        if (value.isEmpty()) {
            return new ArrayList<>(0);
        }
        // String.split drops trailing empty parts but keeps inner ones, so "a++b" gives ["a", "",
        // "b"] and "a+" gives ["a"].
        final String[] split = value.split("\\+");
        final ArrayList<String> strings = new ArrayList<>(split.length);
        Collections.addAll(strings, split);
        return strings;
    }

    /**
     * Splits a String Value by + Symbol and Transforms values to List
     */
    private List<Integer> splitOnPlusToInteger(String value) {
        if (value.isEmpty()) {
            return new ArrayList<>(0);
        }
        final String[] split = value.split("\\+");
        final ArrayList<Integer> strings = new ArrayList<>(split.length);

        for (String val : split) {
            // Empty parts are skipped, so "+501++502" yields [501, 502] instead of a parse error
            // on "".
            if (!val.isEmpty()) {
                strings.add(Integer.parseInt(val));
            }
        }
        return strings;
    }
}
