/*
 * Navigation by typed routes: each Route subclass carries a MyNavPath annotation, and navigateTo
 * fills that path's placeholders from the route's properties by reflection.
 */
package com.fenriren.nextv.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

object MyNavigator {
    @Retention(AnnotationRetention.RUNTIME)
    annotation class MyNavPath(val path: String, val fragment: KClass<out Fragment>, val dialog: Boolean = false)
}

/** Fills the path's placeholders from the route's properties and navigates there. */
fun NavController.navigateTo(route: Route) {
    val path = (route::class.annotations.first() as MyNavigator.MyNavPath).path
    val properties = route::class.memberProperties.associateBy { it.name }
    // Each {name} is replaced by the URI-encoded value of the property of that name. For example,
    // Message("a b/c") on "message/{title}" gives "message/a%20b%2Fc". A placeholder with no
    // matching property makes getValue throw.
    navigate(Regex("\\{(\\w+)\\}").replace(path) { Uri.encode(properties.getValue(it.groupValues[1]).getter.call(route).toString()) })
}
