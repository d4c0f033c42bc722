package pt.pririvio.sync.auth

import java.io.IOException

/** Thrown when the user needs to sign in with Google again. */
class AuthRequiredException :
    IOException("É preciso voltar a entrar com Google")
