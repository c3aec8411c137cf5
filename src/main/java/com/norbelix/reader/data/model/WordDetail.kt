package com.norbelix.reader.data.model

import com.google.gson.annotations.SerializedName

/**
 * 词典单词详情
 */
data class WordDetail(
    @SerializedName("word")
    val word: String,
    
    @SerializedName("phonetics")
    val phonetics: Phonetics?,
    
    @SerializedName("meanings")
    val meanings: List<Meaning>?,
    
    @SerializedName("examples")
    val examples: List<Example>?,
    
    @SerializedName("collocations")
    val collocations: List<String>?,
    
    @SerializedName("grammar")
    val grammar: String?,
    
    @SerializedName("tags")
    val tags: List<String>?,
    
    @SerializedName("definition")
    val definition: String?
)
