/*
 * Shows a fixed, scrollable membership agreement screen built with Jetpack Compose and Material 3.
 * The agreement text is held as a list of title and body records, created inside the screen
 * function. That list goes to a helper that draws every section inside one white card. The top bar
 * has only a back button, whose click is passed unchanged to the caller's onBack callback. Apart
 * from the remembered scroll position, the screen keeps no state; a centered caption and trailing
 * spacers close the content.
 */
package com.norbelix.reader.ui.screens.membership

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
 * TopAppBar and TopAppBarDefaults are marked ExperimentalMaterial3Api, and the compiler flags
 * their use without this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemberAgreementScreen(onBack: () -> Unit) {
    // The list is not wrapped in remember, so it is rebuilt on every recomposition. List order is
    // display order, and the section numbers are typed into each title rather than taken from the
    // index, so inserting or removing a section means renumbering the later titles by hand. The
    // refund section's body refers readers to the contact section by its heading text, so renaming
    // that heading leaves a stale reference.
    val sections = listOf(
        MemberAgreementSection(
            "1. 导言与协议接受",
            "本《青简阅读会员服务协议》（以下简称\"本协议\"）是您与青简示例工作室（以下简称\"青简\"或\"我们\"）之间就您订阅、使用\"青简阅读\"VIP 会员服务（以下简称\"会员服务\"）所订立的协议。\n\n" +
            "请您在订阅会员服务前仔细阅读本协议的各条款。您一旦完成会员订阅支付或实际使用会员服务，即表示您已充分阅读、理解并接受本协议的全部内容。如您不同意本协议的任何条款，请勿订阅会员服务。\n\n" +
            "本协议是《青简阅读用户协议》的补充协议，与《青简阅读用户协议》《青简阅读隐私政策》共同构成您与青简之间关于使用\"青简阅读\"服务的完整约定。本协议与上述文件不一致的，就会员服务相关事项，以本协议为准。"
        ),
        MemberAgreementSection(
            "2. 会员服务内容",
            "在您订阅有效期内，青简阅读 VIP 会员可享受以下专属权益（具体权益内容以应用内\"VIP 会员\"页面展示为准）：\n\n" +
            "• 高性能 AI 模型：使用更强大的云端 AI 模型进行查词、翻译与句子分析，深度拆解生词、句子及书籍脉络。\n" +
            "• 跨设备云端同步：实时备份并同步您的阅读进度、书架与生词库至云端，支持多设备无缝衔接。\n" +
            "• 离线阅读模式：随时随地畅读，无需网络连接。\n" +
            "• 独家排版与主题：开启更高级的视觉阅读主题与排版样式。\n" +
            "• 详细阅读报告：全方位的学习轨迹与记忆分析报告。\n" +
            "• 优先客户支持：享受专属的极速响应客服通道。\n\n" +
            "我们不断致力于优化会员体验，可能会不定期对会员权益进行更新或调整。如您不接受调整后的权益内容，您可在当前订阅期限届满后不再续订。"
        ),
        MemberAgreementSection(
            "3. 会员套餐与定价",
            "\"青简阅读\"提供以下 VIP 会员套餐（价格以应用内实际显示为准）：\n\n" +
            "• 一日会员：人民币 0.01 元/天（每位用户限购一次，体验套餐）\n" +
            "• 单月会员：人民币 15 元/月\n" +
            "• 年度会员：人民币 150 元/年（折合约 12.5 元/月，最划算）\n\n" +
            "我们保留根据运营成本与市场情况调整套餐价格的权利。价格调整将提前通过应用内通知等方式告知，调整后的价格仅在您新的订阅周期生效，不影响您已支付且在有效期内的订阅。"
        ),
        MemberAgreementSection(
            "4. 支付方式",
            "VIP 会员订阅通过支付宝完成支付。支付宝负责处理全部支付流程，我们不收集或存储您的银行卡号、支付账户密码等敏感支付信息。\n\n" +
            "支付过程中，支付宝 SDK 可能收集设备型号等必要信息，具体请参阅支付宝隐私政策。支付完成后，订单信息（订单编号、套餐类型、支付金额、支付时间）将由我们记录，用于会员权益发放与交易凭证。"
        ),
        MemberAgreementSection(
            "5. 服务期限与生效",
            "VIP 会员权益自支付成功之时起生效，至您所订购套餐对应的期限届满时终止：\n\n" +
            "• 一日会员：自支付成功起 24 小时内有效。\n" +
            "• 单月会员：自支付成功起 30 天内有效。\n" +
            "• 年度会员：自支付成功起 365 天内有效。\n\n" +
            "会员到期后，您将不再享受会员专属权益，账户将恢复为免费用户状态。您可在到期后随时手动续订以恢复会员权益。"
        ),
        MemberAgreementSection(
            "6. 自动续费说明",
            "重要提示：当前版本的青简阅读 VIP 会员服务不提供自动续费功能。\n\n" +
            "您的会员订阅为一次性付费，到期后系统不会自动扣款续订。如需继续享受会员权益，请您在会员到期后手动重新订阅。\n\n" +
            "我们未来可能推出自动续费服务，届时将通过应用内显著提示提前告知，并要求您单独授权开通。在您未明确授权前，系统不会进行任何自动扣款。"
        ),
        MemberAgreementSection(
            "7. 退款政策",
            "VIP 会员服务属于虚拟商品和服务，一经开通即视为您已开始使用，原则上不予退款。但不影响您依据《中华人民共和国消费者权益保护法》等法律法规享有的合法权益。\n\n" +
            "如您认为存在特殊情况（如系统故障导致重复扣款、会员权益未正常发放等），请通过本协议\"联系我们\"中的方式与我们的客服沟通，我们将在核实情况后妥善处理。\n\n" +
            "如您在订阅后尚未实际使用会员权益且符合退款条件，具体退款规则以支付渠道（支付宝）及相关法律法规为准。"
        ),
        MemberAgreementSection(
            "8. 会员权益调整",
            "我们保留根据运营需要、技术条件或法律法规要求，适时调整 VIP 会员权益范围的权利。\n\n" +
            "对于重大权益调整（如减少核心权益、变更权益内容等），我们将通过应用内通知等合理方式提前向您告知。调整后的权益将在告知期结束后适用。\n\n" +
            "如您不同意调整后的会员权益，您可在当前订阅期限届满后不再续订。对于您已支付且在有效期内的订阅，调整前已享有的核心权益在当期订阅内不受影响（法律法规另有规定的除外）。"
        ),
        MemberAgreementSection(
            "9. 会员行为规范",
            "作为青简阅读 VIP 会员，您在享受专属权益的同时，应当遵守法律法规、《青简阅读用户协议》及社区行为规范，并特别承诺：\n\n" +
            "• 您不得利用会员权益（如高性能 AI 模型）从事任何违反法律法规或本协议的行为。\n" +
            "• 您不得通过技术手段绕过会员门禁、限流机制，或滥用 AI 调用配额。\n" +
            "• 您不得将会员账户共享、出借或转让给他人使用以规避付费。\n" +
            "• 您在使用云端 AI 服务时，不得输入侵犯他人隐私、涉及国家安全或违反法律法规的信息。\n\n" +
            "如您违反上述规范，我们有权根据违规情节采取限制会员权益功能、暂停或终止会员服务、封禁账户等措施，且已支付的会员费用不予退还。情节严重的，我们保留追究法律责任的权利。"
        ),
        MemberAgreementSection(
            "10. 协议变更与法律适用",
            "【协议变更】\n" +
            "我们有权根据法律法规变化、产品服务升级或业务发展需要，适时修订本协议的内容。对于重大变更，我们将通过应用内通知等合理方式向您告知。变更后的协议将在通知发布或更新生效后适用。如您在协议变更后继续使用会员服务，即视为您已接受变更后的协议；如您不同意，您有权在当前订阅届满后不再续订。\n\n" +
            "【法律适用】\n" +
            "本协议的订立、效力、解释、履行及争议解决均适用中华人民共和国法律。\n\n" +
            "【争议解决】\n" +
            "因本协议或会员服务引起的或与之有关的任何争议，双方应首先通过友好协商解决。协商不成的，任何一方均有权向青简示例工作室所在地有管辖权的人民法院提起诉讼。"
        ),
        MemberAgreementSection(
            "11. 联系我们",
            "如您对本协议或青简阅读会员服务有任何疑问、意见或建议，请通过以下方式联系我们：\n\n" +
            "运营者：青简示例工作室\n" +
            "电子邮箱：service@qingjian.example\n" +
            "官方网站：www.qingjian.example\n\n" +
            "我们将在收到您的问题、意见或建议并核实您的身份后，于 15 个工作日内予以回复。"
        )
    )

    // The empty title lambda leaves only the navigation icon in the bar. The bar's container uses
    // the theme background at 95% opacity.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = memberAgreementNavigationIcon(onBack),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.95f)
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 96.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In the Column's modifier chain, padding(innerPadding) comes before verticalScroll,
            // so the scroll viewport starts below the top bar. The horizontal 16 dp and bottom 96
            // dp padding come after it, so they pad the scrolled content itself. The 96 dp is
            // therefore reached only at the end of the scroll, not kept as a fixed inset.
            Spacer(Modifier.height(16.dp))

            // 协议内容卡片
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // All sections share this one card, so they read as a single continuous panel. Its
                // container color is fixed to white instead of coming from the color scheme,
                // unlike the surrounding background.
                memberAgreementSections(sections)
            }

            // Separates the card from the brand caption below it.
            Spacer(Modifier.height(32.dp))

            // 底部品牌信息
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // copy() keeps the rest of the theme's labelSmall style and overrides only the
                // color (gray), the weight (bold) and the letter spacing (0.15 sp).
                Text(
                    text = "青简 · 沉浸式阅读体验",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.Gray,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.15.sp
                    )
                )
            }

            // Adds to the Column's 96 dp bottom padding, so a fully scrolled screen shows 48 + 96
            // = 144 dp of empty space under the caption.
            Spacer(Modifier.height(48.dp))
        }
    }
}

/** One numbered agreement section: its heading and its body text. */
private data class MemberAgreementSection(
    val title: String,
    val content: String
)

/** Back arrow for the top bar; the AutoMirrored variant flips in right-to-left layouts. */
private fun memberAgreementNavigationIcon(onBack: () -> Unit): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        // The content description is a fixed string read by accessibility services, not loaded
        // from string resources.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }
}

/** One block per section: heading followed by its body text. */
@Composable
private fun memberAgreementSections(sections: List<MemberAgreementSection>) {
    // Each iteration emits a Column directly into the Card's column scope, so the sections stack
    // vertically. Each section has 12 dp of vertical padding, so neighbouring sections sit 12 + 12
    // = 24 dp apart, and the first and last sit 12 dp from the card's edges. An empty list would
    // leave an empty card.
    sections.forEach { section ->
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
            // The fontWeight argument overrides the weight from titleSmall, so headings are bold
            // whatever weight the theme gives that style.
            Text(
                text = section.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            // Fixed 8 dp gap between a heading and its body.
            Spacer(modifier = Modifier.height(8.dp))
            // Paragraph breaks come from the "\n\n" embedded in each content string. The bullet
            // lines are plain characters in the text, not list components, so they wrap like
            // ordinary text without a hanging indent.
            Text(
                text = section.content,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
