/*
 * Collects comScore and VideoMetrix streaming labels for one content asset or one advert, which
 * ComScoreWrapperImpl passes on through toNative. The Builder holds one Pair per label; most
 * setters ignore null so the earlier value stays, and each returns the same builder for chaining.
 * build emits every required content label, falling back to "0" or "*null", plus the feed type and
 * a program id if set, while buildAd emits only the asset length and whichever ad identifiers were
 * set. Both read the same fields, so one builder can produce both maps.
 */
package com.sky.core.player.sdk.addon.comScore.metadata

import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.sdk.addon.comScore.internal.Label
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * This class forms the basis for ALL asset metadata that needs to be added to comScore, whether
 * it be a main content stream or an ad within a playout. The values in here are based on the
 * metadata contract that comScore and VideoMetrix require.
 */
public class StreamingMetadata private constructor(
    props: Map<Label, String>,
) : Metadata<Map<Label, String>>(props) {
    /**
     * Each setter overwrites its own field, so the last call for a label wins; build and buildAd
     * can be called repeatedly because each copies the current values into a new map.
     */
    public class Builder {
        public companion object
        // Required props:
        // - VideoMetrixDictC3
        // - VideoMetrixDictC4
        // - VideoMetrixDictC6
        // - ContentId
        // - Asset Length
        // - AdvertisementLoadFlag
        // - SeasonNumber
        // - EpisodeNumber
        // - EpisodeTitle
        // - PublisherBrand
        // - StationTitle
        // - CompleteEpisodeFlag
        // - TVAirdate
        // - DigitalAirdate
        // - ContentGenre
        // - ProgramTitle
        // - FeedType

        private var advertLoadFlag: Pair<Label, String> = Pair(
            first = Label.AdvertisementLoadFlag,
            second = "*null",
        )
        /**
         * Defaults used when a setter is never called or only receives null: "0" for asset length,
         * content id and the complete-episode flag, "*null" for the other required labels, so
         * build never leaves a required label out.
         */
        private var assetLength: Pair<Label, String> = Pair(
            first = Label.AssetLength,
            second = "0",
        )
        private var c3: Pair<Label, String> = Pair(
            first = Label.VideoMetrixDictC3,
            second = "*null",
        )
        private var c4: Pair<Label, String> = Pair(
            first = Label.VideoMetrixDictC4,
            second = "*null",
        )
        private var c6: Pair<Label, String> = Pair(
            first = Label.VideoMetrixDictC6,
            second = "*null",
        )
        private var contentId: Pair<Label, String> = Pair(
            first = Label.ContentId,
            second = "0",
        )
        private var completeEpisode: Pair<Label, String> = Pair(
            first = Label.CompleteEpisodeFlag,
            second = "0",
        )
        private var brand: Pair<Label, String> = Pair(
            first = Label.PublisherBrand,
            second = "*null",
        )
        private var programTitle: Pair<Label, String> = Pair(
            first = Label.ProgramTitle,
            second = "*null",
        )
        private var seasonNumber: Pair<Label, String> = Pair(
            first = Label.SeasonNumber,
            second = "*null",
        )
        private var episodeNumber: Pair<Label, String> = Pair(
            first = Label.EpisodeNumber,
            second = "*null",
        )
        private var episodeTitle: Pair<Label, String> = Pair(
            first = Label.EpisodeTitle,
            second = "*null",
        )
        private var digitalAirdate: Pair<Label, String> = Pair(
            first = Label.DigitalAirdate,
            second = "*null",
        )
        private var tvAirdate: Pair<Label, String> = Pair(
            first = Label.TVAirdate,
            second = "*null",
        )
        private var genre: Pair<Label, String> = Pair(
            first = Label.ContentGenre,
            second = "*null",
        )
        private var station: Pair<Label, String> = Pair(
            first = Label.StationTitle,
            second = "*null",
        )
        /**
         * Non-null like the required labels, so build always emits FeedType, holding "*null"
         * unless withFeedType supplied a type.
         */
        private var feedType: Pair<Label, String> = Pair(
            first = Label.FeedType,
            second = "*null",
        )

        /**
         * Optional labels stay null until their setter receives a value; the four ad labels are
         * read only by buildAd and programId only by build, and null ones are left out of the map.
         */
        private var adTagUrl: Pair<Label, String>? = null
        private var adServerCampaignId: Pair<Label, String>? = null
        private var adCreativeId: Pair<Label, String>? = null
        private var adPlacementId: Pair<Label, String>? = null
        private var episodeId: Pair<Label, String>? = null
        private var programId: Pair<Label, String>? = null

        /**
         * Genre code for content
         *
         * @param c3Genre - String value
         */
        public fun withC3(c3Genre: String?): Builder = this.also {
            // A null genre code leaves the earlier value in place, so it cannot reset c3 to
            // "*null"; most nullable setters below follow the same rule.
            c3Genre?.also {
                c3 = Pair(
                    first = Label.VideoMetrixDictC3,
                    second = it,
                )
            }
        }

        /**
         * Content title
         *
         * @param c4Title - String value
         */
        public fun withC4(c4Title: String?): Builder = this.also {
            c4Title?.also {
                c4 = Pair(
                    first = Label.VideoMetrixDictC4,
                    second = it,
                )
            }
        }

        /**
         * Content title, brand and genres joined into a single C6 value
         *
         * @param c6Title - String value
         * @param brand - String value
         * @param programGenre - List<String> value
         */
        public fun withC6(
            c6Title: String?,
            brand: String?,
            programGenre: List<String>,
        ): Builder = this.also {
            // Joins title, brand and genres with underscores, writing each missing part as
            // "*null"; for example ("Title", null, listOf("Drama", "Comedy")) gives
            // "Title_*null_Drama,Comedy". The joined string is never null, so this overload always
            // overwrites c6.
            withC6(
                c6Title = "${c6Title ?: "*null"}_${brand ?: "*null" }_${programGenre.getGenreString()}",
            )
        }

        /**
         * Content parsed or concatenated string to supply all required values in one go
         *
         * @param c6Title - String value
         */
        public fun withC6(
            c6Title: String?,
        ): Builder = this.also {
            // Also the target of the three-argument overload, which always passes a non-null
            // value.
            c6Title?.also {
                c6 = Pair(
                    first = Label.VideoMetrixDictC6,
                    second = it,
                )
            }
        }

        /**
         * Content unique identifier that is used when reporting Commercial Ratings from VideoMetrix
         *
         * @param contentId - String value
         */
        public fun withContentId(
            contentId: String?,
        ): Builder = this.also {
            // Content id defaults to "0" rather than "*null", so build reports "0" when no id was
            // given.
            contentId?.also {
                this.contentId = Pair(
                    first = Label.ContentId,
                    second = it,
                )
            }
        }

        /**
         * Specifies the actual duration of an asset, in milliseconds, which comScore uses to
         * calculate the completion of the asset when reported to VideoMetrix
         *
         * @param assetLength - Long value
         */
        public fun withAssetLength(
            assetLength: Long?,
        ): Builder = this.also {
            // Stored as the decimal text of the Long, for example 1800000 becomes "1800000";
            // buildAd reads this same field, so the length set here is what the ad map reports.
            assetLength?.also {
                this.assetLength = Pair(
                    first = Label.AssetLength,
                    second = it.toString(),
                )
            }
        }

        /**
         * Identifies the brand (i.e., overall station, property, or channel) of the video content.
         * This brand name may be different from the StationTitle, which is the title of the
         * specific station/affiliate carrying the video content.
         *
         * @param brand - String value
         */
        public fun withBrand(
            brand: String?,
        ): Builder = this.also {
            // Sets only the PublisherBrand label; the brand passed to the three-argument withC6
            // goes into C6 and does not touch this field.
            brand?.also {
                this.brand = Pair(
                    first = Label.PublisherBrand,
                    second = it,
                )
            }
        }

        /**
         * Identifies the title of the program (e.g., "Key and Peele", the Sharebuilder Community
         * Theater", "30 Rock", etc.) to which the video content (e.g. an episode) belongs.
         *
         * @param title - String value
         */
        public fun withProgramTitle(
            title: String?,
        ): Builder = this.also {
            // Only sets ProgramTitle; C4 and C6 titles are set separately and are not derived from
            // it.
            title?.also {
                programTitle = Pair(
                    first = Label.ProgramTitle,
                    second = it,
                )
            }
        }

        /**
         * A unique identifier by which the program (e.g., series, serial) to which the video
         * content belongs can be identified.
         *
         * @param id - String value
         */
        public fun withProgramId(
            id: String?
        ): Builder = this.also {
            // Only build reads programId, and only when it was set; buildAd ignores it.
            id?.also {
                programId = Pair(
                    first = Label.ProgramId,
                    second = it,
                )
            }
        }

        /**
         * Identifies the title of the video content (e.g., an episode title).
         *
         * @param title - String value
         */
        public fun withEpisodeTitle(
            title: String?,
        ): Builder = this.also {
            title?.also {
                episodeTitle = Pair(
                    first = Label.EpisodeTitle,
                    second = it,
                )
            }
        }

        /**
         * Season Number.
         *
         * @param season - String value
         */
        public fun withSeasonNumber(
            season: String?,
        ): Builder = this.also {
            // Stored zero-padded to three characters: "5" becomes "005", "12" becomes "012", and
            // "1234" stays as it is because padStart never shortens.
            season?.also {
                seasonNumber = Pair(
                    first = Label.SeasonNumber,
                    second = it.zeroPad(),
                )
            }
        }

        /**
         * Episode Number.
         *
         * @param episode - String value
         */
        public fun withEpisodeNumber(
            episode: String?,
        ): Builder = this.also {
            // Padded like the season number, so "7" becomes "007"; the Int overloads below reach
            // these setters through toString, and a null Int leaves the value unchanged.
            episode?.also {
                episodeNumber = Pair(
                    first = Label.EpisodeNumber,
                    second = it.zeroPad(),
                )
            }
        }

        /**
         * Season Number.
         *
         * @param season - Int value
         */
        public fun withSeasonNumber(
            season: Int?,
        ): Builder = withSeasonNumber(season = season?.toString())

        /**
         * Episode Number.
         *
         * @param episode - Int value
         */
        public fun withEpisodeNumber(
            episode: Int?,
        ): Builder = withEpisodeNumber(episode = episode?.toString())

        /**
         * List of Genres
         *
         * @param subgenres - List<String> value
         */
        public fun withContentGenre(
            subgenres: List<String>,
        ): Builder = this.also {
            // An empty list is ignored and keeps the earlier genre; otherwise entries are joined
            // with commas and no spaces, so ["Drama", "Comedy"] gives "Drama,Comedy".
            subgenres.takeIf { it.isNotEmpty() }?.also {
                this.genre = Pair(
                    first = Label.ContentGenre,
                    second = it.joinToString(
                        separator = ",",
                    ),
                )
            }
        }

        /**
         *Identifies whether any advertisement will occur prior to the program/episode being initiated.
         *
         * Valid values:
         *   - “1” - True
         *   - “0” - False
         * @param preLoadAd - Boolean value
         */
        public fun withAdvertisementLoadFlag(
            preLoadAd: Boolean,
        ): Builder = this.also {
            // Always overwrites, since the argument is non-null; the stored text comes from
            // stringSwitch on the Boolean.
            advertLoadFlag = Pair(
                first = Label.AdvertisementLoadFlag,
                second = MetadataKt.stringSwitch(preLoadAd),
            )
        }

        /**
         * Digital airdate of the content.
         *
         * @param airdate - String value
         */
        public fun withDigitalAirdate(
            airdate: String,
        ): Builder = this.also {
            // Non-null input, so every call overwrites the airdate, and the string is stored
            // without any format check.
            this.digitalAirdate = Pair(
                first = Label.DigitalAirdate,
                second = airdate,
            )
        }

        /**
         * TV airdate of the content.
         *
         * @param airdate - String value
         */
        public fun withTvAirdate(
            airdate: String,
        ): Builder = this.also {
            // Stored as given, like the digital airdate; the Date overloads below reach both
            // setters after turning the epoch milliseconds into a Duration and formatting it with
            // the "yyyy-MM-dd" pattern.
            this.tvAirdate = Pair(
                first = Label.TVAirdate,
                second = airdate,
            )
        }

        /**
         * Digital airdate of the content, formatted as "yyyy-MM-dd".
         *
         * @param airdate - Date value
         */
        public fun withDigitalAirdate(
            airdate: Date,
        ): Builder = withDigitalAirdate(
            airdate = airdate.time.toDuration(DurationUnit.MILLISECONDS).formatDate(
                format = "yyyy-MM-dd",
            )
        )

        /**
         * TV airdate of the content, formatted as "yyyy-MM-dd".
         *
         * @param airdate - Date value
         */
        public fun withTvAirdate(
            airdate: Date,
        ): Builder = withTvAirdate(
            airdate = airdate.time.toDuration(DurationUnit.MILLISECONDS).formatDate(
                format = "yyyy-MM-dd",
            )
        )

        /**
         *Identifies the title of the specific video content station/affiliate (e.g.,
         * "KCNC Denver", "BBC - Northern Ireland" etc.).
         *
         * Valid values:
         *   - String
         * @param station - String value
         */
        public fun withStation(
            station: String?,
        ): Builder = this.also {
            // A null station keeps the earlier title, which is "*null" if none was set.
            station?.also {
                this.station = Pair(
                    first = Label.StationTitle,
                    second = it,
                )
            }
        }

        /**
         *Indicates whether the video content corresponds to a complete program/episode, as opposed
         * to segments, trailers, previews, or clips of the program/episode. The
         * CompleteEpisodeFlag metadata label is the official metadata label used to classify
         * video. An episode based upon its completeness in order to report ratings within comScore
         * and VideoMetrix.
         *
         * Valid values:
         *   - “1” - True
         *   - “0” - False
         * @param complete - Boolean value
         */
        public fun withCompleteEpisode(
            complete: Boolean?,
        ): Builder = this.also {
            // A null flag keeps the default "0"; a value is converted with stringSwitch like the
            // advertisement load flag.
            complete?.also {
                completeEpisode = Pair(
                    first = Label.CompleteEpisodeFlag,
                    second = MetadataKt.stringSwitch(it),
                )
            }
        }

        /**
         * Method for defining the feed type.
         *
         * @param type - String value
         */
        public fun withFeedType(
            type: String?,
        ): Builder = this.also {
            // Unlike the other nullable setters, null is not ignored here: it resets an earlier
            // type back to "*null".
            feedType = Pair(
                first = Label.FeedType,
                second = type ?: "*null",
            )
        }

        /**
         * Applicable to main stream asset builder
         *
         * Specifies the URL provided by a Video Ad Server when the VAST tag URL is utilized to
         * stitch ads to the asset stream. The ad server typically chooses the appropriate ads
         * based on some metadata provided to them by the content publisher along with the request,
         * and also increases ad delivery statistics.The VAST tag URL is included to determine video
         * ad reach, track video ad completion for reporting including Commercial Ratings reported
         * by VideoMetrix.
         *
         * @param tag - String value
         */
        public fun withAdTagUrl(
            tag: String?,
        ): Builder = this.also {
            // Read only by buildAd, where the ad tag, campaign, creative and placement identifiers
            // end up.
            tag?.also {
                adTagUrl = Pair(
                    first = Label.AdTagUrl,
                    second = it,
                )
            }
        }

        /**
         * Campaign ID. Ad campaigns include one or more ads that are aimed at a particular audience.
         * comScore maintains their own campaign ID for all ad campaigns that run within measured
         * apps and sites and utilises this ID when reporting digital ad delivery figures for various
         * campaigns, brands and content.
         * Format:
         *   - String
         *
         * Example ID:
         *  - abc123
         * @param id - String value
         */
        public fun withAdServerCampaign(
            id: String?,
        ): Builder = this.also {
            // Stored under the AdServerCampaign label; a null id keeps any earlier campaign.
            id?.also {
                adServerCampaignId = Pair(
                    first = Label.AdServerCampaign,
                    second = it,
                )
            }
        }

        /**
         * Creative ID. This is a unique identifier for the content used in the ad.
         *
         * Format:
         *   - String
         *
         * Example ID:
         *   - abc123
         * @param id - String value
         */
        public fun withAdCreativeId(
            id: String?,
        ): Builder = this.also {
            // Stored under AdCreativeID; a null id leaves the label out of the ad map unless an
            // earlier call set it.
            id?.also {
                adCreativeId = Pair(
                    first = Label.AdCreativeID,
                    second = it,
                )
            }
        }

        /**
         * An optional identifier used to define placement/level data for video ad reach tracking for
         * audience and placement level, which can be distinct from the content being promoted within
         * the video ad. This parameter is not reported by either comScore or VideoMetrix.
         *
         * Format:
         *   - String
         *
         * Example ID:
         *   - abc123 (if available from ad server)
         *   - comScore_ad_placement_id_{placement}__{campaign} (online digital ad platforms)
         * @param id - String value
         */
        public fun withAdPlacementId(
            id: String?,
        ): Builder = this.also {
            // Stored under AdPlacementID and, like the other ad identifiers, emitted only when
            // non-null.
            id?.also {
                adPlacementId = Pair(
                    first = Label.AdPlacementID,
                    second = it,
                )
            }
        }

        /**
         * Build the [StreamingMetadata] instance with supplied parameters
         *
         * @return [StreamingMetadata] instance
         */
        public fun build(): StreamingMetadata = HashMap<Label, String>().run {
            // Add the required props for the main asset first:
            this += listOf(
                c3,
                c4,
                c6,
                assetLength,
                contentId,
                brand,
                programTitle,
                episodeTitle,
                seasonNumber,
                episodeNumber,
                genre,
                advertLoadFlag,
                digitalAirdate,
                tvAirdate,
                station,
                completeEpisode,
            )
            // Then the optional extras:
            episodeId?.also {
                this += it.first to it.second
            }
            // feedType is never null, so this branch always runs and FeedType is always in the
            // content map.
            feedType?.also {
                this += it.first to it.second
            }
            // programId is added only when withProgramId received a non-null id.
            programId?.also {
                this += it.first to it.second
            }
            // The result always holds the sixteen required labels plus FeedType, so a builder with
            // no setter calls yields seventeen entries, all "0" or "*null".
            return StreamingMetadata(
                props = this,
            )
        }

        /**
         * Build the [StreamingMetadata] instance with supplied parameters. A separate builder function
         * is used here to reflect the different applications of an ad builder configuration in
         * the comScore publisher tagging guide.
         *
         * This build function assumes that content metadata has already been set on a separate set
         * of builder parameters, whilst ad metadata is captured and set separately in order to maintain
         * two distinctly different metadata objects.
         */
        public fun buildAd(): StreamingMetadata = HashMap<Label, String>().run {
            // The ad map starts with only the asset length, so content labels such as titles and
            // genre never appear in it, even when set on the same builder.
            this += listOf(
                assetLength,
            )
            adTagUrl?.also {
                this += it.first to it.second
            }
            adServerCampaignId?.also {
                this += it.first to it.second
            }
            adCreativeId?.also {
                this += it.first to it.second
            }
            adPlacementId?.also {
                this += it.first to it.second
            }
            // With only withAdCreativeId("abc123") called, the result holds two labels: asset
            // length "0" and the creative id.
            return StreamingMetadata(
                props = this,
            )
        }

        /**
         * Shared by the season and episode setters, so changing the width changes both labels.
         */
        private fun String.zeroPad(): String = padStart(
            length = 3,
            padChar = '0',
        )

        /**
         * Falls back to "*null" for an empty list, matching the other missing C6 parts; this
         * string goes into C6 only and leaves the ContentGenre label unchanged.
         */
        private fun List<String>.getGenreString(): String = takeIf {
            it.isNotEmpty()
        }?.joinToString(
            separator = ",",
        ) ?: "*null"
    }
}
