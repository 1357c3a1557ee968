/*
 * A single constant web address, fixed at compile time.
 */
package co.evmetec.profilelibrary

object WebUrls {
    const val whoIsEligibleUrl = "https://s3-eu-west-1.amazonaws.com/static.transit-app.example/mot/profiles.html"
}
