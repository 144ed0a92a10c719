/*
 * Declares CommentEntity as a BaseEntity whose payload type is an empty, Serializable DataBean.
 */
package com.live.tobebeauty.entity

import java.io.Serializable

class CommentEntity : BaseEntity<CommentEntity.DataBean>() {
    class DataBean : Serializable
}
