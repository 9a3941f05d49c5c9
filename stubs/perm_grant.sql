-- Stand-in for the platform's permission store, on route sys: who holds which permission item on
-- which form under which app.
CREATE TABLE IF NOT EXISTS t_perm_grant (
    fholder VARCHAR(64) NOT NULL,
    fappid VARCHAR(64) NOT NULL,
    fformid VARCHAR(64) NOT NULL,
    fpermitemid VARCHAR(64) NOT NULL,
    PRIMARY KEY (fholder, fappid, fformid, fpermitemid)
);
