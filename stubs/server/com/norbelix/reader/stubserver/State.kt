// Stand-in for the app's backend (the real backend can't be had on this machine): the in-memory
// records it keeps. Everything lives in maps/lists guarded by StandInServer.lock; nothing persists.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonObject
import okhttp3.WebSocket
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

internal class UserRec(val id: Long, var phone: String, var pwHash: String, var username: String, val createdAt: Long = now()) {
    var bio: String? = null; var gender: Int? = null; var avatarKey: String? = null
    var updatedAt: Long = createdAt; var deleted = false
}

internal class Tok(val token: String, val userId: Long, val deviceId: String, var expiresAt: Long, var revoked: Boolean = false) {
    fun valid() = !revoked && expiresAt > now()
}

internal class SmsCode(val code: String, val expiresAt: Long)

internal class Book(
    val id: Long, val title: String, val titleZh: String?, val author: String?, val description: String?,
    val descriptionZh: String?, val categoryCode: String?, val difficultyLevel: String?, val lexile: Int?,
    val tags: String?, val publisher: String?, val publishDate: String?, val rating: Double, val ratingCount: Int,
    var viewCount: Long, val chapters: List<Pair<String, List<String>>>,
)

internal class ShelfEntry(val id: Long, val userId: Long, val bookId: Long, val addedAt: Long = now())

internal class Progress(val id: Long, val userId: Long, val bookId: Long) {
    var chapterIndex = 0; var pageIndex = 0; var cfi: String? = null; var progress = 0f
    var readDuration = 0; var isFinished = false; var lastReadAt: Long? = null
}

/** Reading time log: seconds read, bucketed by (day, hour) of the upload. */
internal class ReadLog(val userId: Long, val at: Long, val seconds: Int)

internal class CloudBook(val id: Long, val contentHash: String, val ownerId: Long) {
    var jsonHash: String? = null; var title: String = ""; var author: String = ""; var sourceFormat = "epub"
    var totalChapters = 0; var fileSize = 0L; var sourceKey: String? = null; var coverKey: String? = null
    var chapters: Map<Int, String> = emptyMap()
}

internal class PdfPage(val index: Int, val w: Float, val h: Float, val text: String, val glyphs: List<String>, val textLayer: String, val scanned: Boolean)
internal class PdfImage(val id: String, val width: Int, val height: Int)
internal class PdfChapter(val index: Int, val title: String, val page: Int, val wordCount: Int, val contentJson: String, val images: List<PdfImage>)

internal class PdfBook(val id: Long, val ownerId: Long, var title: String, val contentHash: String, val sourceKey: String) {
    var author: String? = null; var pages: List<PdfPage> = emptyList(); var chapters: List<PdfChapter> = emptyList()
    var outlineJson: String? = null
}

internal class PdfTask(val id: String, val bookId: Long) {
    @Volatile var status = "PENDING"; @Volatile var progress = 0; @Volatile var error: String? = null
}

internal class Obj(val bytes: ByteArray, val contentType: String)

internal class VocabWord(val id: Long, val userId: Long, val word: String, val createdAt: Long = now()) {
    var memoryStrength = 0; var translation: String? = null; var contextSentence: String? = null; var sourceBookId: Long? = null
    var updatedAt = createdAt; var nextReviewAt: Long = createdAt; var easeFactor = 2.5; var reviewCount = 0
    var correctCount = 0; var intervalDays = 1; var masteryLevel = 0; var definitions: String? = null
    var exampleSentences: String? = null; var lastReviewAt: Long? = null
}

internal class ReviewLog(val userId: Long, val at: Long, val quality: Int, val newWord: Boolean)

internal class Highlight(val id: Long, val userId: Long, val bookId: Long, val clientUuid: String, val createdAt: Long) {
    var fields: JsonObject = JsonObject(emptyMap()); var updatedAt = createdAt; var deletedAt: Long? = null
}

internal class Analysis(val id: Long, val userId: Long, val bookId: Long, val chapterIndex: Int, val paragraphIndex: Int, val sentenceText: String, var result: String, val createdAt: Long = now()) {
    var updatedAt = createdAt
}

internal class SComment(val id: Long, val userId: Long, val bookId: Long, val chapterIndex: Int, val paragraphIndex: Int, val sentenceText: String, val content: String, val createdAt: Long = now()) {
    val likes = LinkedHashSet<Long>()
}

internal class SReply(val id: Long, val commentId: Long, val userId: Long, val content: String, val createdAt: Long = now())

internal class LexRecord(val id: Long, val userId: Long, val finalLexile: Int, val questionCount: Int, val durationMs: Long, val startedAt: Long, val finishedAt: Long, val appVersion: String?, val questionIds: List<Int>, val createdAt: Long = now())

internal class Post(val id: Long, val authorId: Long, var content: String, var bookId: Long?, var images: List<String>, val createdAt: Long = now()) {
    var updatedAt = createdAt; val likes = LinkedHashSet<Long>()
}

internal class PComment(val id: Long, val postId: Long, val userId: Long, val parentId: Long?, val content: String, val images: List<String>, val createdAt: Long = now())

internal class PMsg(val id: Long, val senderId: Long, val receiverId: Long, val content: String, val createdAt: Long = now()) { var isRead = false }

internal class SyncItem(val seq: Long, val userId: Long, val scope: String, val type: String, val actorId: Long?, val targetId: Long?, val targetType: String?, val content: String?, val thumb: String?, val createdAt: Long = now()) {
    var isRead = false
}

internal class TopicBlock(val id: Long, val userId: Long, val topicName: String, val topicType: String, val targetId: Long?, val createdAt: Long = now())

internal class Order(val orderNo: String, val userId: Long, val planId: String, val title: String, val amount: String, val createdAt: Long = now())

internal class Sock(val ws: WebSocket, val userId: Long, val tokenExpiresAt: Long) { @Volatile var warned = false }

/** All state of the stand-in. */
internal class State {
    val users = LinkedHashMap<Long, UserRec>()
    val access = HashMap<String, Tok>(); val refresh = HashMap<String, Tok>(); val wsTokens = HashMap<String, Tok>()
    val sms = HashMap<String, SmsCode>(); val smsLog = HashMap<String, String>(); val verifiedPhones = HashMap<String, Long>()
    val books = TreeMap<Long, Book>()
    val shelf = ArrayList<ShelfEntry>(); val shelfRemoved = HashMap<Long, MutableSet<Long>>()
    val progress = HashMap<Pair<Long, Long>, Progress>(); val readLog = ArrayList<ReadLog>()
    val cloud = LinkedHashMap<Long, CloudBook>(); val pendingChapters = HashMap<String, TreeMap<Int, String>>()
    val pdfs = LinkedHashMap<Long, PdfBook>(); val pdfTasks = HashMap<String, PdfTask>()
    val objects = HashMap<String, Obj>()
    val dict = LinkedHashMap<String, JsonObject>()
    val vocab = LinkedHashMap<Long, VocabWord>(); val reviews = ArrayList<ReviewLog>()
    val highlights = LinkedHashMap<Triple<Long, Long, String>, Highlight>()
    val analyses = ArrayList<Analysis>()
    val sComments = LinkedHashMap<Long, SComment>(); val sReplies = LinkedHashMap<Long, SReply>()
    val lexile = ArrayList<LexRecord>()
    val posts = LinkedHashMap<Long, Post>(); val pComments = LinkedHashMap<Long, PComment>()
    val follows = LinkedHashSet<Pair<Long, Long>>(); val blocks = LinkedHashSet<Pair<Long, Long>>()
    val topicBlocks = ArrayList<TopicBlock>()
    val reports = ArrayList<JsonObject>(); val feedback = ArrayList<JsonObject>()
    val messages = ArrayList<PMsg>(); val items = ArrayList<SyncItem>(); val seq = HashMap<Long, Long>()
    val orders = ArrayList<Order>()
    val sockets = CopyOnWriteArrayList<Sock>()
}
