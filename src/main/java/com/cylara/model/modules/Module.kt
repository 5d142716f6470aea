package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.annotation.NoClass

/**
 * POJO Class for Module. Module can be a various type and all module extends Base Module.
 *
 * The @JsonSubTypes annotation binds name of sub types with Java classes. When reading json,
 * Jackson will read this name from type information, and construct corresponding sub type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, defaultImpl = NoClass::class, property = "type")
@JsonSubTypes(
        JsonSubTypes.Type(name = "Hero", value = HeroModule::class),
        JsonSubTypes.Type(name = "HeroSection", value = HeroSectionModule::class),
        JsonSubTypes.Type(name = "Videos", value = VideosModule::class),
        JsonSubTypes.Type(name = "Promo", value = PromoModule::class),
        JsonSubTypes.Type(name = "Section", value = SectionModule::class),
        JsonSubTypes.Type(name = "Channels", value = ChannelsModule::class),
        JsonSubTypes.Type(name = "Marquee", value = Marquee::class),
        JsonSubTypes.Type(name = "Web", value = WebModule::class),
        JsonSubTypes.Type(name = "Banner", value = BannerModule::class),
        JsonSubTypes.Type(name = "Shortcuts", value = ShortcutsModule::class),
        JsonSubTypes.Type(name = "SnackMenu", value = SnackMenuModule::class),
        JsonSubTypes.Type(name = "LiveVideo", value = LiveVideoModule::class),
        JsonSubTypes.Type(name = "VerticalVideo", value = VerticalVideoModule::class),
        JsonSubTypes.Type(name = "Playmaker", value = PlaymakerModule::class)
)
/**
 * Every subclass is chosen by its "type" property name. A name missing from this list falls back
 * to NoClass, which Jackson deserializes as null rather than throwing. The subclasses' own
 * defaultImpl settings point at themselves, so they take effect only when a subclass is
 * deserialized directly.
 */
abstract class Module
