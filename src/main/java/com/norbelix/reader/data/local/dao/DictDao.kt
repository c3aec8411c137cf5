/*
 * Room queries over the dict_words table: exact word lookup, prefix search ordered shortest word
 * first and capped at 20, substring search in translation capped at 50, lookup by id, a random
 * sample and a row count. Callers pass the bare query and the SQL adds the % wildcards, so any %
 * or _ in the input still acts as a LIKE pattern.
 */
package com.norbelix.reader.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.norbelix.reader.data.local.entity.DictWord

@Dao
interface DictDao {

    /**
     * [精确匹配]：根据完整的 word 字段进行匹配。
     */
    @Query("SELECT * FROM dict_words WHERE word = :query LIMIT 1")
    suspend fun getExactMatch(query: String): DictWord?

    /**
     * [前缀匹配]：使用 LIKE 'query%' 进行前缀匹配，
     * 限制返回 20 条。
     */
    @Query("SELECT * FROM dict_words WHERE word LIKE :query || '%' ORDER BY length(word) ASC LIMIT 20")
    suspend fun getPrefixMatches(query: String): List<DictWord>

    /**
     * [中英反查]：搜索 translation 字段包含指定中文的词汇。
     */
    @Query("SELECT * FROM dict_words WHERE translation LIKE '%' || :query || '%' ORDER BY length(word) ASC LIMIT 50")
    suspend fun getTranslationMatches(query: String): List<DictWord>

    /**
     * [根据ID查询]：获取特定单词详情
     */
    @Query("SELECT * FROM dict_words WHERE id = :id LIMIT 1")
    suspend fun getWordById(id: Int): DictWord?

    /**
     * [随机获取]：随机返回 N 条数据。
     */
    @Query("SELECT * FROM dict_words ORDER BY RANDOM() LIMIT :limit")
    suspend fun getSampleWords(limit: Int): List<DictWord>

    /**
     * [数据校验]：返回字典表的总行数。
     */
    @Query("SELECT COUNT(*) FROM dict_words")
    suspend fun getRowCount(): Long
}
