package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 词典单词实体，映射到 dict_words 表。
 */
@Entity(tableName = "dict_words")
data class DictWord(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,

    @ColumnInfo(name = "word")
    val word: String,

    @ColumnInfo(name = "translation")
    val translation: String?,

    @ColumnInfo(name = "phonetic_us")
    val phoneticUs: String?,

    @ColumnInfo(name = "phonetic_uk")
    val phoneticUk: String?,

    @ColumnInfo(name = "meanings")
    val meanings: String?,

    @ColumnInfo(name = "examples")
    val examples: String?,

    @ColumnInfo(name = "collocations")
    val collocations: String?,

    @ColumnInfo(name = "grammar")
    val grammar: String?,

    @ColumnInfo(name = "tags")
    val tags: String?
)
