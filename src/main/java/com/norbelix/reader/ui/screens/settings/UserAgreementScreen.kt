/*
 * Renders a static, scrollable user agreement page in Jetpack Compose. The composable builds a
 * fixed list of titled text sections on every composition. It lays them out inside a Scaffold
 * whose top bar holds only a back button, and that button invokes the caller's onBack lambda. The
 * body is one vertically scrolling Column containing a single Card, with every section stacked in
 * list order, followed by a centered footer caption. No state is kept apart from the scroll
 * position, and the back callback is the screen's only outward effect.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * TopAppBar and TopAppBarDefaults are experimental Material 3 API, so this opt-in is what lets
 * them be called here. The screen never navigates by itself: leaving it depends entirely on what
 * the caller's onBack does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserAgreementScreen(onBack: () -> Unit) {
    // The list is not wrapped in remember, so it is rebuilt on each recomposition; because it is
    // immutable text, rebuilding changes nothing on screen. Each heading carries its own number
    // inside the string, so display order is exactly list order, and inserting or moving an entry
    // means renumbering the titles by hand. Bodies use blank lines between paragraphs and literal
    // bullet characters for lists, which Text renders as-is.
    val sections = listOf(
        AgreementSection(
            "1. 导言与协议接受",
            "欢迎您使用\"青禾阅读\"软件及相关服务！\n\n" +
                "本协议是您与青禾科技有限公司（以下简称\"青禾\"或\"我们\"）之间就您注册、登录、使用（以下统称\"使用\"）\"青禾阅读\"软件及相关服务所订立的协议。\n\n" +
                "请您在使用前仔细阅读本协议的各条款。您一旦完成注册、登录或实际使用\"青禾阅读\"的服务，即表示您已充分阅读、理解并接受本协议的全部内容。如您不同意本协议的任何条款，请立即停止使用我们的服务并注销您的账户。\n\n" +
                "本协议内容同时包括《青禾阅读隐私政策》，且您在使用\"青禾阅读\"特定服务时还需遵守相应的服务条款或规则。上述内容一经正式发布，即为本协议不可分割的组成部分。"
        ),
        AgreementSection(
            "2. 服务内容与功能说明",
            "\"青禾阅读\"为您提供以下主要功能服务：\n\n" +
                "• 电子书管理：导入和管理您的电子书文件（EPUB 等格式），提供沉浸式阅读体验。\n" +
                "• AI 智能辅助：AI 查词、翻译、句子分析等辅助阅读功能。\n" +
                "• 生词系统：生词收藏、复习与学习统计，支持间隔重复记忆算法。\n" +
                "• 书友圈：发布阅读动态、评论、点赞、关注其他用户、私信交流等社交功能。\n" +
                "• VIP 会员服务：提供增值权益的会员订阅服务。\n" +
                "• 阅读统计与成就：阅读时长统计、阅读成就等激励功能。\n" +
                "• 用户反馈：通过帮助中心提交意见和反馈。\n\n" +
                "我们不断致力于优化阅读体验，可能会不定期对软件功能进行更新或调整。如您不接受变更后的服务内容，您可以停止使用相关功能或注销账户。"
        ),
        AgreementSection(
            "3. 账户注册与管理",
            "【注册要求】\n您需要使用有效的手机号码进行注册，并通过短信验证码完成身份验证。注册时需设置密码（长度为 8-20 位，须包含大写和小写字母）。\n\n" +
                "【账户安全】\n您有责任妥善保管您的账户信息和密码。因您的原因导致账户被盗用、密码泄露等，由您自行承担相应后果。如发现未经授权使用您账户的情况，请立即通知我们。\n\n" +
                "【信息真实性】\n您在注册和使用过程中提供的个人信息应当真实、准确、完整。如因提供虚假信息导致的问题和损失，由您自行承担。\n\n" +
                "【手机号变更】\n您可以通过应用的手机号变更功能更换绑定的手机号码，变更过程需通过新旧手机号双重短信验证。\n\n" +
                "【账号注销】\n您可以随时通过\"设置 — 账号与安全 — 注销账号\"申请注销账户。注销后您的全部数据将被永久删除且不可恢复。"
        ),
        AgreementSection(
            "4. VIP 会员服务条款",
            "【服务套餐】\n\"青禾阅读\"提供以下 VIP 会员套餐（价格以应用内实际显示为准）：\n" +
                "• 月度会员：人民币 15 元/月\n" +
                "• 年度会员：人民币 150 元/年\n" +
                "• 每日体验：人民币 0.01 元/天（每位用户限购一次）\n\n" +
                "【支付方式】\nVIP 会员订阅通过支付宝完成支付。支付宝负责处理全部支付流程，我们不收集或存储您的银行卡号、支付账户密码等敏感支付信息。\n\n" +
                "【服务期限】\nVIP 会员权益自支付成功之时起生效，至订购套餐对应期限届满时终止。当前版本不提供自动续费功能，会员到期后需手动续订。\n\n" +
                "【退款政策】\nVIP 会员服务属于虚拟商品和服务，开通后原则上不予退款。但不影响您依据《中华人民共和国消费者权益保护法》等法律法规享有的合法权益。如您认为存在特殊情况，请联系客服沟通处理。\n\n" +
                "【权益说明】\nVIP 会员可享受应用内标注的增值功能和权益，具体权益内容以应用内\"VIP 会员\"页面展示为准。我们保留根据运营需要调整 VIP 权益范围的权利，调整将提前通知。"
        ),
        AgreementSection(
            "5. AI 功能特别说明",
            "\"青禾阅读\"提供基于人工智能技术的辅助阅读功能，包括但不限于查词、翻译和句子分析。\n\n" +
                "【服务方式】\nAI 功能通过本地部署的 AI 模型和云端 AI 备用服务提供。本地 AI 模型运行在我们自有服务器上；当本地服务不可用时，将启用云端 AI 备用服务（SiliconFlow），此时您提交的查询文本将发送至第三方服务器进行处理。\n\n" +
                "【模型与会员权益】\n青禾阅读提供两类 AI 模型：本地部署的 qwen2.5 模型永久免费，所有用户均可使用，不受门禁与限流约束；云端付费模型（如 qwen3-7-plus、qwen3-6-plus）为 VIP 会员专享，设有并发请求限制与每日调用配额。非会员用户使用付费模型时将收到会员升级提示，且不会产生扣费。具体可用模型与配额以应用内实际展示为准，我们可能根据运营需要调整模型集合与权益范围。\n\n" +
                "【准确性声明】\nAI 生成的内容基于深度学习模型，仅供学习参考使用，不代表绝对准确的学术结论或事实。我们不保证 AI 生成内容的完全准确性、完整性或适用性。对于因依赖 AI 生成内容而做出的判断或行为，我们不承担任何责任。\n\n" +
                "【使用限制】\n您同意在使用 AI 功能时，不输入任何违反法律法规、侵犯他人隐私或涉及国家安全的信息。\n\n" +
                "【数据缓存】\nAI 交互缓存将保留 7 天后自动清除。"
        ),
        AgreementSection(
            "6. 社区行为规范",
            "您在使用\"青禾阅读\"书友圈等社交功能时，应当遵守法律法规并尊重其他用户，共同营造良好的阅读社区氛围。\n\n" +
                "【鼓励的行为】\n" +
                "• 分享真实、有价值的阅读体验和心得\n" +
                "• 与其他书友友善交流、互相学习\n" +
                "• 推荐好书、分享阅读方法\n\n" +
                "【禁止的行为】\n" +
                "• 发布色情、低俗、庸俗内容\n" +
                "• 发布暴力、恐怖、教唆犯罪内容\n" +
                "• 发布虚假信息、诈骗信息\n" +
                "• 发表仇恨言论、人身攻击、歧视性言论\n" +
                "• 骚扰、威胁其他用户\n" +
                "• 发布垃圾信息、重复灌水\n" +
                "• 侵犯他人知识产权、肖像权、隐私权等合法权益\n" +
                "• 发布违反中国法律法规的政治敏感内容\n" +
                "• 传播恶意软件、病毒等有害程序\n" +
                "• 泄露他人或自身的个人隐私信息\n\n" +
                "【违规处理】\n如您违反上述规范，我们有权采取以下一项或多项措施：删除违规内容、发出警告、限制部分功能、暂停账号使用、永久封禁账号。情节严重的，我们保留向有关机关举报或提起诉讼的权利。\n\n" +
                "【举报机制】\n如您发现其他用户存在违规行为，可以通过应用内的举报功能进行投诉，我们将及时核实并处理。"
        ),
        AgreementSection(
            "7. 知识产权",
            "【软件知识产权】\n\"青禾阅读\"软件（包括但不限于软件代码、界面设计、图标、商标、标识等）的知识产权归青禾科技有限公司所有，受中华人民共和国知识产权法律法规的保护。未经我们书面许可，任何人不得以任何方式复制、修改、传播、展示、发布或以其他形式使用\"青禾阅读\"软件的任何部分。\n\n" +
                "【用户内容】\n用户导入的个人书籍文件，其版权归原作者或出版者所有。\"青禾阅读\"仅提供阅读工具服务，不拥有用户导入内容的版权。\n\n" +
                "用户在书友圈发布的帖子、评论等内容，知识产权归原创作者所有。用户授予青禾在全球范围内、免费的、非独占的许可，以在\"青禾阅读\"应用内展示、分发和传播上述内容。\n\n" +
                "【AI 生成内容】\nAI 功能生成的内容（如词典解释、翻译结果）受相应 AI 模型的许可协议约束，仅供个人学习参考使用。"
        ),
        AgreementSection(
            "8. 用户个人信息保护",
            "我们高度重视用户个人信息保护，将按照《中华人民共和国个人信息保护法》《中华人民共和国网络安全法》《中华人民共和国数据安全法》等法律法规的要求，严格保护您的个人信息安全。\n\n" +
                "关于我们如何收集、使用、存储和保护您的个人信息，请详细阅读《青禾阅读隐私政策》。本协议与《青禾阅读隐私政策》具有同等法律效力。\n\n" +
                "您享有查阅、更正、删除个人信息的权利，并可以依法撤回对个人信息处理的同意。具体行使方式请参照《青禾阅读隐私政策》中\"您的权利\"章节。"
        ),
        AgreementSection(
            "9. 免责声明",
            "【服务性质】\n\"青禾阅读\"按\"现状\"和\"现有\"的状态为您提供服务，我们在法律允许的最大范围内不做任何明示或暗示的保证。\n\n" +
                "【免责情形】\n在法律允许的范围内，我们对以下情形不承担赔偿责任：\n" +
                "• AI 功能生成内容的准确性、完整性或适用性。\n" +
                "• 用户在书友圈发布的帖子、评论等内容，该等内容由发布者自行负责。\n" +
                "• 因不可抗力（包括但不限于自然灾害、政策变化、网络攻击等）导致的服务中断或缺陷。\n" +
                "• 因第三方服务（如支付宝、SiliconFlow、阿里云等）故障导致的服务不可用。\n" +
                "• 因您自身原因（如密码泄露、手机丢失等）导致的账户安全问题。\n\n" +
                "【书籍内容】\n\"青禾阅读\"仅提供电子书阅读工具。用户导入的书籍文件由用户自行负责，用户应确保其导入的书籍文件来源合法，不侵犯任何第三方的知识产权。"
        ),
        AgreementSection(
            "10. 违约与处理",
            "如您违反本协议的任何条款，我们有权根据违规情节的严重程度采取以下一项或多项措施：\n\n" +
                "• 删除违规内容。\n" +
                "• 限制或暂停您的部分或全部功能使用权限。\n" +
                "• 永久封禁您的账户。\n" +
                "• 依据法律法规向相关主管部门报告。\n" +
                "• 通过法律途径追究您的责任。\n\n" +
                "因您的违约行为导致青禾或任何第三方遭受损失的，您应承担相应的赔偿责任。"
        ),
        AgreementSection(
            "11. 协议变更",
            "我们有权根据法律法规变化、产品服务升级或业务发展需要，适时修订本协议的内容。\n\n" +
                "对于重大变更，我们将通过应用内通知等合理方式向您告知变更内容。变更后的协议将在通知发布或更新生效后适用。\n\n" +
                "如您在协议变更后继续使用\"青禾阅读\"的服务，即视为您已接受变更后的协议。如您不同意变更后的协议内容，您有权停止使用我们的服务并注销账户。"
        ),
        AgreementSection(
            "12. 法律适用与争议解决",
            "【法律适用】\n本协议的订立、效力、解释、履行及争议解决均适用中华人民共和国法律。\n\n" +
                "【争议解决】\n因本协议或\"青禾阅读\"服务引起的或与之有关的任何争议，双方应首先通过友好协商解决。协商不成的，任何一方均有权向青禾科技有限公司所在地有管辖权的人民法院提起诉讼。\n\n" +
                "【相关法律法规】\n本协议及\"青禾阅读\"服务的提供同时受《中华人民共和国个人信息保护法》《中华人民共和国网络安全法》《中华人民共和国数据安全法》《中华人民共和国消费者权益保护法》等法律法规的约束。"
        ),
        AgreementSection(
            "13. 其他条款",
            "【可分割性】\n本协议任何条款被认定为无效或不可执行的，不影响其他条款的效力，其他条款仍然有效并具有约束力。\n\n" +
                "【完整协议】\n本协议（含《青禾阅读隐私政策》）构成您与青禾之间关于使用\"青禾阅读\"服务的完整协议，取代此前的任何口头或书面沟通。\n\n" +
                "【语言版本】\n本协议以中文撰写。如有其他语言版本，仅供您参考，中文版本具有法律效力。\n\n" +
                "【联系我们】\n如您对本协议有任何疑问，请通过以下方式联系我们：\n" +
                "• 电子邮箱：contact@qinghe.example\n" +
                "• 官方网站：www.qinghe.example"
        )
    )

    // Scaffold passes paddingValues sized to the top bar. The body must apply them, or its first
    // lines would be drawn underneath the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips to point the other way in right-to-left
                        // layouts, so the back affordance keeps the expected direction.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.95f)
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 96.dp)
        ) {
            // Modifier order on the Column above matters. The background is applied before the
            // Scaffold inset, so it fills the whole area including behind the bar region.
            // verticalScroll comes after the inset, so the scrolling viewport starts below the
            // bar. The 16.dp horizontal and 96.dp bottom paddings come after the scroll, which
            // places them inside the scrolled content: the 96.dp gap only shows once the user
            // reaches the end. This spacer adds room above the card at the top.
            Spacer(modifier = Modifier.height(16.dp))

            // The card uses a fixed white container rather than a theme color and zero elevation,
            // so it stands apart from the themed background only by color and its 16.dp rounded
            // corners. Card content is a ColumnScope, so the per-section Columns inside stack
            // vertically in list order.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // One block per section: heading followed by its body text
                sections.forEach { section ->
                    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                        // The explicit fontWeight overrides whatever weight the titleSmall style
                        // carries, so headings are bold regardless of theme typography.
                        Text(
                            text = section.title,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                        // Spacing works out like this: 8.dp between a heading and its body.
                        // Because each section Column has 12.dp vertical padding, consecutive
                        // sections end up 24.dp apart (12 bottom plus 12 top). The first and last
                        // sections sit 12.dp from the card's edges.
                        Spacer(modifier = Modifier.height(8.dp))
                        // No maxLines or overflow is set, so long bodies wrap in full. The outer
                        // verticalScroll handles the resulting height, since the card itself does
                        // not scroll.
                        Text(
                            text = section.content,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            // Gap between the card and the footer caption.
            Spacer(modifier = Modifier.height(32.dp))

            // The Box fills the width so that Alignment.Center centers the caption horizontally;
            // without fillMaxWidth the Box would shrink to the text and sit at the start edge.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The caption is hard-coded rather than read from resources, and it is drawn in a
                // fixed gray. Copying labelSmall keeps the theme's size and line height while
                // overriding only color, weight and letter spacing.
                Text(
                    text = "青禾 · 沉浸式阅读体验",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.Gray,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.15.sp
                    )
                )
            }

            // Together with the Column's 96.dp bottom padding, this gives 144.dp of trailing space
            // below the caption at the end of the scroll.
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}

/** One numbered agreement section: its heading and its body text. */
private data class AgreementSection(
    val title: String,
    val content: String
)
