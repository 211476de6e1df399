package app.data;

/** Test database holding the tables whose adapters are in the build today. */
public final class QueryTestDatabase {
}
