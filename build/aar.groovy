// Run by maven-scripting-plugin:eval (phase initialize) inside the lifecycle fork that pom.xml
// sets up, i.e. before Maven resolves the project's dependencies (which would fail on AARs).
// Makes Android AARs usable by a plain Maven build:
//  1. type "aar" (some androidx POMs use it) resolves the .jar and goes on class paths;
//  2. every AAR in the dependency graph is downloaded and unpacked to target/aars, and its
//     classes.jar (+ libs/*.jar) is installed into the local repository as
//     <artifactId>-<version>.jar, so Maven's normal resolution puts it on the class paths;
//  3. aapt (v1, Debian) compiles app + AAR resources into a resources apk (.ap_) and writes
//     R.java for the app package and every AAR package (target/generated-sources/r).
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.project.DefaultDependencyResolutionRequest
import org.apache.maven.project.ProjectDependenciesResolver
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.graph.DependencyFilter
import org.eclipse.aether.installation.InstallRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException

def props = project.properties
def aapt = props['android.aapt'] ?: 'aapt'
def frameworkRes = props['android.frameworkRes']
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
File rDir = new File(target, 'generated-sources/r')

// 0. maven-scripting-plugin binds only `project` and `log`; Maven keeps the session in a
//    static ThreadLocal of DefaultLegacySupport.
def legacy = project.class.classLoader.loadClass('org.apache.maven.plugin.internal.DefaultLegacySupport')
def tl = legacy.declaredFields.find { ThreadLocal.isAssignableFrom(it.type) }
tl.accessible = true
def session = tl.get(null).get().get()
def container = session.container
def repoSession = session.repositorySession
RepositorySystem repoSystem = container.lookup(RepositorySystem)
// -Dreader.remoteBaseUrl=... on the command line wins over the pom's value.
props = [:] + props
props.putAll(session.userProperties.findAll { it.key.toString().startsWith('reader.') })

// This script runs twice per build: in the fork (see pom.xml; `project` is then a clone) and
// in the main lifecycle. The second run only has to add the R source root to the real project.
def doneKey = "aar.groovy:${project.id}".toString()

// 4. Source roots: src/main/java is compiled through target/included-src, a tree of links to
//    every file that the pom's build.excludedSources list does not name (a path relative to
//    src/main/java, or a folder ending in "/"); stubs/android holds the stand-ins of outside
//    code that no registry serves, stubs/server the stand-in server (a test source root).
File srcMain = new File(project.basedir, 'src/main/java')
File included = new File(target, 'included-src')
def excluded = (props['build.excludedSources'] ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') }
def useIncludedSources = {
    project.compileSourceRoots.remove(srcMain.path)
    project.addCompileSourceRoot(included.path)
    project.addCompileSourceRoot(new File(project.basedir, 'stubs/android').path)
    project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/server').path)
}
if (repoSession.data.get(doneKey)) { project.addCompileSourceRoot(rDir.path); useIncludedSources(); return }
included.deleteDir(); included.mkdirs()
srcMain.eachFileRecurse { File f ->
    if (f.directory) return
    def rel = srcMain.toPath().relativize(f.toPath()).toString()
    if (excluded.any { it == rel || (it.endsWith('/') && rel.startsWith(it)) }) return
    File link = new File(included, rel); link.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
}
def resolve = { String g, String a, String ext, String v ->
    repoSystem.resolveArtifact(repoSession, new ArtifactRequest(
        new DefaultArtifact(g, a, '', ext, v), project.remoteProjectRepositories, null)).artifact.file
}

// 1. type "aar" -> file extension "jar", added to class paths
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'
handler.language = 'java'
handler.addedToClasspath = true
container.lookup(ArtifactHandlerManager).addHandlers(['aar': handler])

// aapt v1 (Debian's, API 29 framework) rejects some things that aapt2-era AARs contain:
//  - the shorthand <id name="x"/>: rewritten to <item type="id" name="x"/>;
//  - framework attributes newer than API 29 (androidx.core uses android:lStar, API 31):
//    removed from the XML; removals inside <declare-styleable> go to removed-attrs.txt and
//    are put back into the generated R classes after aapt (end of this script).
def fwAttrs = new HashSet()
([aapt, 'dump', 'resources', frameworkRes].execute().text =~ /spec resource 0x\w+ android:attr\/(\w+):/).each { fwAttrs << it[1] }
if (fwAttrs.size() < 1000) throw new IllegalStateException("aapt dump of $frameworkRes failed")
def patchResForAapt1 = { File res ->
    def removed = []
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8'), o = t
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/(?s)<declare-styleable\s+name="([^"]+)"\s*>.*?<\/declare-styleable>/) { all, st ->
            all.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { a, n -> if (n in fwAttrs) return a; removed << "$st $n"; '' }
        }
        t = t.replaceAll(/\s+android:(\w+)="[^"]*"/) { a, n -> n in fwAttrs ? a : '' }
        t = t.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { a, n -> n in fwAttrs ? a : '' }
        if (t != o) f.write(t, 'UTF-8')
    }
    new File(res.parentFile, 'removed-attrs.txt').text = removed.join('\n')
}

// 2. Collect the graph (downloads POMs only, resolves no artifact), in verbose mode so that the
//    versions that lost a conflict are kept too; find AARs by POM packaging.
def verboseSession = new DefaultRepositorySystemSession(repoSession)
verboseSession.setConfigProperty('aether.conflictResolver.verbose', true)  // ConflictResolver.CONFIG_PROP_VERBOSE
def request = new DefaultDependencyResolutionRequest(project, verboseSession)
request.resolutionFilter = { node, parents -> false } as DependencyFilter
def graph = container.lookup(ProjectDependenciesResolver).resolve(request).dependencyGraph
def nodes = new LinkedHashMap(), losers = []
def walk
walk = { node ->
    node.children.each { c ->
        def key = "${c.artifact.groupId}:${c.artifact.artifactId}".toString()
        def winner = c.data['conflict.winner']  // ConflictResolver.NODE_DATA_WINNER
        if (winner != null) { losers << [key, c.artifact.version, winner.artifact.version, node.artifact]; return }
        if (!nodes.containsKey(key)) { nodes[key] = c.artifact; walk(c) }
    }
}
walk(graph)
losers.findAll { key, wanted, got, by -> new ComparableVersion(wanted) > new ComparableVersion(got) }
      .groupBy { it[0] }.each { key, l ->
    log.warn("aar.groovy: Maven picked ${key}:${l[0][2]} but ${l.collect { "${it[1]} (by ${it[3]})" }.unique().join(', ')} is asked for; Gradle would take the highest: pin it in <dependencyManagement>")
}

File localBase = repoSession.localRepository.basedir
def lrm = repoSession.localRepositoryManager
def aars = []
nodes.each { key, a ->
    File pom = new File(localBase, lrm.getPathForLocalArtifact(new DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version)))
    def m = pom.exists() ? (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/) : null
    if (m == null || !m.find() || m.group(1) != 'aar') return   // (a Matcher's Groovy truth calls find())
    File aarFile
    try { aarFile = resolve(a.groupId, a.artifactId, 'aar', a.version) }
    catch (ArtifactResolutionException e) { log.debug("aar.groovy: $key: packaging aar but no .aar, keeping its .jar"); return }
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    File classes = new File(dir, 'classes.jar')
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < aarFile.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aarFile).withCloseable { zip ->
            zip.entries().each { ZipEntry e ->
                if (e.directory) return
                if (!(e.name in ['classes.jar', 'AndroidManifest.xml', 'R.txt'] || e.name.startsWith('res/')
                        || e.name.startsWith('libs/') || e.name.startsWith('assets/'))) return
                File out = new File(dir, e.name); out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        if (!classes.exists()) new ZipOutputStream(new FileOutputStream(classes)).close()
        def libs = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
        if (libs) {   // e.g. emoji2's libs/repackaged.jar: merge into the one jar we publish
            File merged = new File(dir, 'classes-merged.jar')
            def seen = new HashSet()
            new ZipOutputStream(new FileOutputStream(merged)).withCloseable { zos ->
                ([classes] + libs).each { jar -> new ZipFile(jar).withCloseable { z -> z.entries().each { ZipEntry e ->
                    if (e.directory || !seen.add(e.name)) return
                    zos.putNextEntry(new ZipEntry(e.name)); zos << z.getInputStream(e); zos.closeEntry()
                } } }
            }
            classes.delete(); merged.renameTo(classes)
        }
        if (new File(dir, 'res').exists()) patchResForAapt1(new File(dir, 'res'))
        stamp.text = aarFile.path
    }
    def jarArtifact = new DefaultArtifact(a.groupId, a.artifactId, '', 'jar', a.version)
    File localJar = new File(localBase, lrm.getPathForLocalArtifact(jarArtifact))
    if (!localJar.exists() || localJar.length() != classes.length()) {
        repoSystem.install(repoSession, new InstallRequest().addArtifact(jarArtifact.setFile(classes)))
    }
    aars << dir
}
log.info("aar.groovy: ${aars.size()} AARs among ${nodes.size()} dependencies")

// 3. aapt: resources apk + R.java for the app and for every AAR package that has resources
def resDirs = [], packages = new LinkedHashSet(), removedAttrs = new LinkedHashSet()
aars.each { File dir ->
    File rtxt = new File(dir, 'R.txt')
    if (!rtxt.exists() || rtxt.length() == 0) return
    def pm = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)
    if (pm.find()) packages << pm.group(1)
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    File ra = new File(dir, 'removed-attrs.txt')
    if (ra.exists()) ra.eachLine { if (it.trim()) removedAttrs << it.trim() }
}
File apk = new File(props['android.resourceApk'])
rDir.deleteDir(); rDir.mkdirs(); apk.parentFile.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', props['android.manifest'],
           '-I', frameworkRes, '-J', rDir.path, '-F', apk.path, '-S', props['android.res']]
resDirs.each { cmd += ['-S', it.path] }
if (new File(props['android.assets']).exists()) cmd += ['-A', props['android.assets']]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
def out = proc.inputStream.text
if (proc.waitFor() != 0) {
    new File(target, 'aapt-command.txt').text = cmd.join(' ')
    throw new IllegalStateException("aapt failed (command in target/aapt-command.txt):\n" + out)
}

// Put removed framework attributes back into the styleables of every generated R.java, with
// their real ids (read from android-all's android.R$attr), so library code that reads e.g.
// R.styleable.ColorStateListItem_android_lStar links; the runtime framework (SDK 35) has them.
if (removedAttrs) {
    def aa = project.dependencies.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }
    def attrClass = new URLClassLoader([resolve(aa.groupId, aa.artifactId, 'jar', aa.version).toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
    rDir.eachFileRecurse { File f ->
        if (f.name != 'R.java') return
        def t = f.text
        removedAttrs.each { String line ->
            def (st, attr) = line.split(' ')
            int id = attrClass.getField(attr).getInt(null)
            def arr = (t =~ /(public static (?:final )?int\[\] ${st} = \{)([^}]*)(\};)/)
            if (!arr.find()) return
            def ids = arr.group(2).split(',').collect { it.trim() }.findAll { it }.collect { Integer.decode(it) }
            int pos = ids.count { it < id }
            ids.add(pos, id)
            def body = '\n            ' + ids.collect { String.format('0x%08x', it) }.join(', ') + '\n        '
            t = t.substring(0, arr.start(2)) + body + t.substring(arr.end(2))
            t = t.replaceAll(/(public static (?:final )?int ${st}_\w+ = )(\d+);/) { all, decl, idx ->
                "${decl}${(idx as int) >= pos ? (idx as int) + 1 : idx};"
            }
            t = t.replaceFirst(/(public static (?:final )?int\[\] ${st} = \{[^}]*\};)/,
                '$1\n        public static final int ' + st + '_android_' + attr + ' = ' + pos + ';')
        }
        f.text = t
    }
}
// BuildConfig, as the Android Gradle plugin would generate it
File bc = new File(rDir, 'com/norbelix/reader/BuildConfig.java'); bc.parentFile.mkdirs()
bc.text = """package com.norbelix.reader;

public final class BuildConfig {
    public static final String REMOTE_BASE_URL = "${props['reader.remoteBaseUrl']}";
    public static final int VERSION_CODE = ${props['reader.versionCode']};
    public static final String VERSION_NAME = "${props['reader.versionName']}";
}
"""
project.addCompileSourceRoot(rDir.path)
useIncludedSources()
repoSession.data.set(doneKey, Boolean.TRUE)
log.info("aar.groovy: aapt wrote ${apk.name} and R for ${packages.size() + 1} packages" +
    (removedAttrs ? "; re-added to R: $removedAttrs" : ''))
