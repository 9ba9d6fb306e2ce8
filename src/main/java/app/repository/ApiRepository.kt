package app.repository

import app.network.ApiService

/** Where the update check gets its data. */
class ApiRepository(val service: ApiService)
