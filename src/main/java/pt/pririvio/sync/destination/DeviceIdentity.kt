package pt.pririvio.sync.destination

/** Identificador estável e nome legível do dispositivo, que marcam o que esta instalação criou. */
data class DeviceIdentity(
    val id: String,
    val name: String,
)
