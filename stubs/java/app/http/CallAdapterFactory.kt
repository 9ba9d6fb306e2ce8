// Stand-in for Retrofit's call-adapter factory type under another name: it is Retrofit's own.
package app.http

typealias CallAdapterFactory = retrofit2.CallAdapter.Factory
