/*
 * Subclassing Kodein's TypeReference keeps AdditionalDependency's type available at runtime
 * despite erasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.fenriren.nextv.scenes.vod_player

import di.AdditionalDependency
import org.kodein.type.TypeReference

class ApplyAdditionalBindingsTypeReference : TypeReference<AdditionalDependency>()
