/*
 * Describes an uploaded image or video with remote and local paths, a cover, and a mutable
 * selection flag.
 */
package com.zalnevex.app.model

/**
 * 用户上传的素材
 *
 * 图片或者视频
 */
data class SourceUpEntity(
        val source_type: Int = 0,
        val source_url: String? = null,
        val source_path: String? = null,
        val cover_url: String? = null,
        val cover_path: String? = null,
        var isSelected: Boolean = false
) {

    /**
     * Equality compares only source_url, so two uploads with the same URL count as equal whatever
     * their type, paths or isSelected state.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SourceUpEntity) {
            return this.source_url == other.source_url
        } else {
            super.equals(other)
        }
    }

    /**
     * Hashes only source_url, with null giving 0, to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return source_url?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SourceUpEntity(source_type=$source_type, source_url=$source_url, source_path=$source_path, cover_url=$cover_url, cover_path=$cover_path, isSelected=$isSelected)"
    }

}
