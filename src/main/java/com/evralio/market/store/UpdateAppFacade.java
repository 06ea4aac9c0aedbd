/*
 * Wraps UpdateAppRepository behind the Repository type, passing add, remove and contains straight
 * through. Its protected constructor limits creation to this package, such as RepositoryFactory,
 * and building one opens the database and loads the cached lists at once.
 */
package com.evralio.market.store;

import android.content.Context;

import com.evralio.market.mode.AppBAWLocal;

public class UpdateAppFacade implements Repository<AppBAWLocal> {

    private UpdateAppRepository repository;
    private Context context;


    protected UpdateAppFacade(Context _context) {
        this.init(_context);
    }

    public boolean add(AppBAWLocal entity) {
        return this.repository.add(entity);
    }

    public boolean remove(AppBAWLocal entity) {
        return this.repository.remove(entity);
    }

    public boolean contains(AppBAWLocal entity) {
        return this.repository.contains(entity);
    }

    private void init(Context _context) {
        this.context = _context;
        this.repository = new UpdateAppRepository(this.context);
    }

}
