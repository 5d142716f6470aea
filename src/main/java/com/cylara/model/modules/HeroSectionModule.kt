/*
 * Holds a "HeroSection" module, which carries exactly the fields and branding lookup of
 * SectionModule.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = HeroSectionModule::class)
class HeroSectionModule : SectionModule()
