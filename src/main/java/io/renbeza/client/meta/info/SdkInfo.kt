package io.renbeza.client.meta.info

/** A version: major.minor, a label and a build number. */
data class VersionInfo(val major: Int, val minor: Int, val label: String, val build: Int) : Comparable<VersionInfo> {
    fun major(): Int = major
    fun minor(): Int = minor
    fun label(): String = label
    fun build(): Int = build

    override fun compareTo(other: VersionInfo): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.build })

    override fun toString(): String = "$major.$minor-$label+$build"
}

/** The Renbeza app's SDK by name and version code, with the time of its answer. */
data class SdkInfo(val name: String, val versionCode: Long, val time: Long) {
    constructor(name: String, time: Any) : this(name, 0L, (time as Number).toLong())
}
