/*
 * Mirrors local projects into Google Drive, under one root folder, with one folder per project and
 * at most one subfolder level per file. Folder IDs are looked up in order: the in-memory cache,
 * then the persisted RemoteIdStore, then a search by name in Drive, and only then is a folder
 * created. Each level records what it finds, so later calls skip the network. ensureProject must
 * run before upload, because upload needs the RemoteProjectRef it returns. Device-ID appProperties
 * mark what this installation created.
 */
package pt.pririvio.sync.destination

import java.io.File
import java.io.IOException
import pt.pririvio.sync.storage.LocalProject
import pt.pririvio.sync.storage.fileDigest

/**
 * Sincroniza projetos para a Google Drive, dentro de uma pasta raiz
 * ([rootName]) com uma sub-pasta por projeto.
 *
 * Os IDs das pastas ficam no [RemoteIdStore] e em memória nesta instância.
 * Uma pasta guardada que já não exista (404) ou esteja na papeleira é
 * procurada por nome e, se não houver nenhuma, criada de novo.
 */
class GoogleDriveDestination(
    private val drive: DriveApi,
    private val ids: RemoteIdStore,
    private val device: DeviceIdentity,
    private val rootName: String = DEFAULT_ROOT_NAME,
) : SyncDestination {

    // Chaves do RemoteIdStore com prefixo quando a raiz não tem o nome por
    // omissão, para que raízes diferentes não partilhem IDs.
    private val keyPrefix = if (rootName == DEFAULT_ROOT_NAME) "" else "$rootName/"
    /**
     * With rootName "Backup" the key is "Backup/root". With the default root name it is plain
     * "root".
     */
    private val rootKey = "${keyPrefix}root"

    /** Chave → ID das pastas já confirmadas nesta instância. */
    private val checkedFolders = HashMap<String, String>()

    /** Nomes de ficheiros já existentes, por ID de pasta: uma lista por pasta em vez de um pedido por ficheiro. */
    private val filesByFolder = HashMap<String, Map<String, String>>()

    /**
     * The stored ID wins only while the folder still exists and is not trashed. Otherwise the
     * folder is resolved by name and the new ID is persisted. The remote name may carry a device
     * suffix, while localName stays project.name.
     */
    override suspend fun ensureProject(project: LocalProject): RemoteProjectRef {
        val root = ensureRoot()
        val key = "${keyPrefix}project/${project.name}"
        val folder = ids.get(key)?.let { aliveFolder(it) }
        if (folder != null) {
            return RemoteProjectRef(folder.id, folder.name ?: project.name, project.name)
        }
        val resolved = resolveProjectFolder(project.name, root)
        ids.put(key, resolved.id)
        return RemoteProjectRef(resolved.id, resolved.name ?: project.name, project.name)
    }

    override suspend fun upload(
        project: RemoteProjectRef,
        relPath: String,
        file: File,
        mimeType: String?,
        previousRemoteId: String?,
    ): RemoteFileRef {
        // Caminhos com '/' vão para a sub-pasta do primeiro segmento;
        // os restantes ficam diretamente na pasta do projeto.
        val segments = relPath.split('/')
        // For "Data/a.png" the parent is the Data subfolder and the name is "a.png". Only the
        // first segment becomes a folder, and the file is named after the last segment.
        val parentId = if (segments.size > 1) {
            ensureSubfolder(project, segments[0])
        } else {
            project.folderId
        }
        val name = segments.last()
        val props = properties(project.localName, relPath)
        // Sem ID da sincronização anterior, procura um ficheiro já existente
        // com o mesmo nome na pasta de destino.
        val existing = previousRemoteId ?: existingFiles(parentId)[name]

        // Alguém pode ter apagado o ficheiro manualmente na Drive —
        // conta-se como novo em vez de rebentar.
        val result = existing?.let { updateIfAlive(it, name, props, file, mimeType) }
            ?: drive.createFile(name, parentId, props, file, mimeType)

        // Verificação de integridade: se a Drive devolver o MD5, tem de
        // coincidir com o do ficheiro local.
        result.md5Checksum?.let { remote ->
            if (remote != fileDigest(file, "MD5")) {
                // This is thrown after the Drive write has already happened. A null md5Checksum
                // skips the check entirely.
                throw IOException("O MD5 de $relPath na Drive não coincide com o local")
            }
        }
        return RemoteFileRef(result.id)
    }

    override suspend fun projectWebUrl(project: RemoteProjectRef): String =
        folderUrl(project.folderId)

    /**
     * Returns names at the project root plus "Data/<name>" and "Images/<name>", read from the
     * first folder found with each name. A missing subfolder adds nothing.
     */
    override suspend fun remoteFiles(project: RemoteProjectRef): Set<String> =
        drive.listFiles(project.folderId)
            .mapNotNull { it.name }
            .plus(
                listOf("Data", "Images").flatMap { sub ->
                    val subId = drive.findFolders(sub, project.folderId)
                        .firstOrNull()?.id
                        ?: return@flatMap emptyList()
                    drive.listFiles(subId).mapNotNull { it.name?.let { name -> "$sub/$name" } }
                },
            )
            .toSet()

    /** `null` se o ficheiro já não existe (404) ou está na papeleira. */
    private suspend fun updateIfAlive(
        fileId: String,
        name: String,
        props: Map<String, String>,
        file: File,
        mimeType: String?,
    ): DriveFile? =
        try {
            // A trashed result counts as gone, so upload falls back to createFile. Any non-404 API
            // error propagates to the caller.
            drive.updateFile(fileId, name, props, file, mimeType).takeUnless { it.trashed }
        } catch (e: DriveApiException) {
            if (e.code != 404) throw e
            null
        }

    // ── estruturas ──

    private suspend fun ensureRoot(): String {
        // An ID served from checkedFolders is not rechecked. The existence check runs at most once
        // per key per instance.
        return checkedFolders[rootKey] ?: run {
            ids.get(rootKey)?.let { aliveFolder(it) }?.id
                ?: run {
                    // Antes de criar uma pasta nova, procura uma com o mesmo
                    // nome na raiz da Drive.
                    val folder = drive.findFolders(rootName, DRIVE_ROOT).firstOrNull()
                        ?: drive.createFolder(rootName, DRIVE_ROOT, baseProperties())
                    // A folder found by name is adopted and persisted without checking its device
                    // property.
                    ids.put(rootKey, folder.id)
                    folder.id
                }
        }.also { checkedFolders[rootKey] = it }
    }

    /** Pasta do projeto [name] sob [root]: reaproveita a desta instalação; se o nome estiver ocupado por outra, usa um nome com o do dispositivo. */
    private suspend fun resolveProjectFolder(name: String, root: String): DriveFile {
        // Step 1 prefers any same-named folder carrying this device's ID, even if a foreign folder
        // with that name also exists.
        val bySameName = drive.findFolders(name, root)
        // 1. Já criada por esta instalação.
        bySameName.firstOrNull { it.isOurs() }?.let { return it }
        // 2. Nome ocupado por uma pasta que não é desta instalação: não a
        // adotar; usa-se um nome com o do dispositivo, que pode já existir.
        val targetName = if (bySameName.isEmpty()) name else "$name (${device.name})"
        if (targetName != name) {
            drive.findFolders(targetName, root).firstOrNull { it.isOurs() }?.let { return it }
        }
        // 3. Nenhuma encontrada: criar, assinada.
        return drive.createFolder(targetName, root, properties(name, null))
    }

    private suspend fun ensureSubfolder(project: RemoteProjectRef, name: String): String {
        // The key holds the parent folder ID, not keyPrefix. It is unique per project folder,
        // whatever the root.
        val key = "folder/${project.folderId}/$name"
        return checkedFolders[key] ?: run {
            ids.get(key)?.let { aliveFolder(it) }?.id
                ?: run {
                    // Any folder with this name is adopted, with no ownership check, unlike the
                    // project folders.
                    val folder = drive.findFolders(name, project.folderId).firstOrNull()
                        ?: drive.createFolder(
                            name, project.folderId, properties(project.localName, name),
                        )
                    ids.put(key, folder.id)
                    folder.id
                }
        }.also { checkedFolders[key] = it }
    }

    /** `null` se a pasta já não existe (404) ou está na papeleira. */
    private suspend fun aliveFolder(id: String): DriveFile? =
        try {
            drive.getFile(id)?.takeUnless { it.trashed }
        } catch (e: DriveApiException) {
            if (e.code != 404) throw e
            null
        }

    private suspend fun existingFiles(folderId: String): Map<String, String> =
        filesByFolder.getOrPut(folderId) {
            // Files without a name are skipped. With duplicate names, toMap keeps the last ID in
            // listing order.
            drive.listFiles(folderId).mapNotNull { f -> f.name?.let { it to f.id } }.toMap()
        }

    /**
     * A folder with no appProperties is never ours.
     */
    private fun DriveFile.isOurs(): Boolean =
        appProperties?.get(PROP_DEVICE) == device.id

    /**
     * Only the root folder gets this minimal set, with no project or path.
     */
    private fun baseProperties() = mapOf(PROP_DEVICE to device.id)

    /**
     * relPath is null for project folders, the subfolder name for subfolders, and the full
     * relative path for files.
     */
    private fun properties(projectName: String, relPath: String?): Map<String, String> = buildMap {
        put(PROP_DEVICE, device.id)
        put(PROP_PROJECT, projectName)
        if (relPath != null) put(PROP_RELPATH, relPath)
    }

    companion object {
        /** Nome por omissão da pasta raiz; com este nome as chaves do
         * [RemoteIdStore] não levam prefixo. */
        const val DEFAULT_ROOT_NAME = "PririVio"

        /**
         * Builds the browser URL by appending the folder ID. No request is made.
         */
        fun folderUrl(folderId: String): String =
            "https://drive.google.com/drive/folders/$folderId"

        private const val PROP_DEVICE = "pririvio_device"

        private const val PROP_PROJECT = "pririvio_project"
        private const val PROP_RELPATH = "pririvio_relpath"
        /**
         * "root" is Drive's alias for the top of the user's My Drive.
         */
        private const val DRIVE_ROOT = "root"
    }
}
