/*
 * Loads a requestor's list of MVPDs from an XML endpoint, turns each mvpd element into a
 * parcelable Mvpd and attaches the list to an AdobeAuth that is then emitted. get starts a chain
 * with a fresh AdobeAuth, while getFunction and getDisplayName suit flatMap, so an auth from an
 * earlier step passes through and gains data. All work sits inside Observable.create, so nothing
 * is fetched until subscription, and the fetch and parse run on the subscribing thread.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class MvpdListAPI {
    private final AdobeConfig adobeConfig;

    public MvpdListAPI(final AdobeConfig adobeConfig) {
        this.adobeConfig = adobeConfig;
    }

    public Observable<AdobeAuth> get(final String requestorId) {
        return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
            @Override
            public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                // A new auth is made per subscription, so resubscribing never reuses list state
                // from an earlier run.
                AdobeAuth auth = new AdobeAuth();
                getMvpds(requestorId, auth, emitter);
            }
        });
    }

    public Function<AdobeAuth, Observable<AdobeAuth>> getFunction(final String requestorId) {
        return new Function<AdobeAuth, Observable<AdobeAuth>>() {
            @Override
            public Observable<AdobeAuth> apply(final AdobeAuth auth) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                        getMvpds(requestorId, auth, emitter);
                    }
                });

            }
        };
    }

    public Function<AdobeAuth, Observable<AdobeAuth>> getDisplayName() {
        return new Function<AdobeAuth, Observable<AdobeAuth>>() {

            @Override
            public Observable<AdobeAuth> apply(final AdobeAuth auth) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {

                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                        // With no list or no user metadata, the error is logged and the auth is
                        // still emitted unchanged, so the stream continues rather than failing.
                        if (auth.getMvpds() == null || auth.getUserMetadata() == null) {
                            Timber.e("error: user metadata is null");
                        } else {
                            Iterator<Mvpd> iterator = auth.getMvpds().iterator();
                            if (iterator.hasNext()) {
                                iterator.next().getId();
                                // UserMetadata.Data names no provider to match, so no display
                                // name is picked and the auth passes on unchanged.
                                auth.getUserMetadata().getData();
                            }
                        }
                        emitter.onNext(auth);
                        emitter.onComplete();
                    }
                });

            }
        };
    }

    private void getMvpds(final String requestorId, final AdobeAuth auth, final ObservableEmitter<AdobeAuth> emitter)  {
        // Base B, list path P and requestor abc give B + P + /abc; the requestor is appended as
        // is, without encoding.
        final String mvpdListUrl = adobeConfig.getBaseUrl() + adobeConfig.getMvpdListPath() + "/" + requestorId;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep the remote list from pulling in external entities where the parser allows it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            // Entity references stay as nodes in the tree instead of being inlined into the text.
            factory.setExpandEntityReferences(false);
            // Passing a string makes the parser fetch that URI itself, so the network read happens
            // here on the subscribing thread.
            final Document doc = factory.newDocumentBuilder().parse(mvpdListUrl);
            // Only the first requestor and its first mvpds element are read, and
            // getElementsByTagName searches all descendants. A missing element gives a null that
            // fails on the next call and reaches onError through the catch below.
            final Element requestor = (Element) doc.getElementsByTagName("requestor").item(0);
            final Element mvpdsEle = (Element) requestor.getElementsByTagName("mvpds").item(0);
            final NodeList mvpdNodes = mvpdsEle.getElementsByTagName("mvpd");

            final List<Mvpd> mvpds = new ArrayList<>();
            for (int i = 0; i < mvpdNodes.getLength(); i++) {
                final Mvpd mvpd = new Mvpd();
                final Element mvpdElement = (Element) mvpdNodes.item(i);
                // Each mvpd needs id, displayName and logoUrl children; one missing child aborts
                // the whole list with an error rather than skipping that entry.
                mvpd.id = mvpdElement.getElementsByTagName("id").item(0).getTextContent();
                mvpd.displayName = mvpdElement.getElementsByTagName("displayName").item(0).getTextContent();
                mvpd.logoUrl = mvpdElement.getElementsByTagName("logoUrl").item(0).getTextContent();
                mvpds.add(mvpd);
            }
            // Zero mvpd elements still emit the auth, carrying an empty list.
            auth.setMvpds(mvpds);
            emitter.onNext(auth);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Holder for one list entry; the fields are package-private so getMvpds can fill them
     * directly.
     */
    public static class Mvpd implements Parcelable {

        String id;
        String displayName;
        String logoUrl;

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public Mvpd() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order id, displayName, logoUrl must match the reads in the Parcel
            // constructor, or the fields come back swapped.
            dest.writeString(this.id);
            dest.writeString(this.displayName);
            dest.writeString(this.logoUrl);
        }

        protected Mvpd(Parcel in) {
            this.id = in.readString();
            this.displayName = in.readString();
            this.logoUrl = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR to rebuild entries and arrays from a parcel.
         */
        public static final Parcelable.Creator<Mvpd> CREATOR = new Parcelable.Creator<Mvpd>() {
            @Override
            public Mvpd createFromParcel(Parcel source) {
                return new Mvpd(source);
            }

            @Override
            public Mvpd[] newArray(int size) {
                return new Mvpd[size];
            }
        };
    }
}
